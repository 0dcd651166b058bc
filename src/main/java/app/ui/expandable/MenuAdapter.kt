/*
 * Keeps at most one group of an expandable list open: when toggleGroup opens a group, it also
 * closes the group remembered in expandedPosition and turns expandedHolder's arrow back. Positions
 * are flat adapter positions, so opening or closing a group shifts the rows after it. The
 * remembered and opened positions are therefore corrected by that group's itemCount.
 * ParentViewHolder animates its arrow, and TextViewHolder only exposes a title.
 */
package app.ui.expandable

import android.view.View
import android.view.animation.Animation
import android.view.animation.RotateAnimation
import android.widget.ImageView
import android.widget.TextView
import app.ui.expandable2.ExpandableAdapter
import app.ui.expandable2.model.ExpandableGroup
import app.ui.expandable2.viewholder.GroupViewHolder
import com.lordador.securityapp.R

class MenuAdapter(groups: List<ExpandableGroup>) : ExpandableAdapter<MenuAdapter.ParentViewHolder, MenuAdapter.TextViewHolder>(groups) {

    /**
     * Holder whose arrow is turned back when the remembered group is closed by another opening;
     * while it is null, no arrow is touched.
     */
    var expandedHolder : GroupViewHolder? = null
    /**
     * Flat position of the open group, or -1 when none is remembered; a true result from
     * super.toggleGroup clears it.
     */
    var expandedPosition = -1

    override fun toggleGroup(position: Int): Boolean {
        val toggled = super.toggleGroup(position)
        var openedPosition = position

        if(toggled) {
            expandedPosition = -1
        } else {
            if(expandedPosition!=-1 && position!=expandedPosition) {
                // A group opened above the remembered one has pushed it down by its rows.
                if(position < expandedPosition) {
                    // E.g. with 5 remembered, opening position 2 whose group has 3 items moves the
                    // remembered position to 8.
                    expandedPosition += helper.groupList.groups[helper.groupList.getPosition(position).groupIndex].itemCount()
                }
                val group = helper.groupList.getPosition(expandedPosition)
                // Closed only if it is still expanded, since toggling a collapsed group would open
                // it instead.
                if(helper.groupList.expanded[group.groupIndex]) {
                    super.toggleGroup(expandedPosition)
                    expandedHolder?.rotateArrow()
                    // Its rows are gone, so a group opened below it moves up by as many rows.
                    if(expandedPosition < position) {
                        // E.g. closing a group of 3 items at position 2 moves an opened position 6
                        // to 3.
                        openedPosition -= helper.groupList.groups[group.groupIndex].itemCount()
                    }
                }
            }
            expandedPosition = openedPosition
        }

        return toggled
    }

    inner class ParentViewHolder(view: View): GroupViewHolder(view) {
        val titleView = view.findViewById<TextView>(R.id.textView)
        val arrowView = view.findViewById<ImageView>(R.id.arrow)
        val dividerView = view.findViewById<View>(R.id.divider)

        init {
            arrowView.setColorFilter(view.context.resources.getColor(R.color.menu_dark_text))
        }

        override fun rotateArrow() {
            // Turns from 90 to 0 degrees around the arrow's centre in 200 ms; fillAfter keeps the
            // final angle after the animation ends.
            val rotate = RotateAnimation(90.0f, 0.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f)
            rotate.duration = 200
            rotate.fillAfter = true
            arrowView.animation = rotate
        }

    }

    inner class TextViewHolder(view: View): app.ui.expandable2.viewholder.ChildViewHolder(view) {
        val titleView = view.findViewById<TextView>(R.id.textView)
    }
}
