package app.ui.expandable2.viewholder

import android.support.v7.widget.RecyclerView
import android.view.View
import com.expandable.recyclerview.listener.ItemToggleListener

/**
 * Holder of a group header row. A click on the header toggles its group through the adapter.
 */
abstract class GroupViewHolder(view: View) : RecyclerView.ViewHolder(view), View.OnClickListener {

    var adapter: ItemToggleListener? = null

    init {
        view.setOnClickListener(this)
    }

    override fun onClick(view: View) {
        val position = adapterPosition
        // A row that is being removed or not laid out yet has no position to toggle.
        if (position == RecyclerView.NO_POSITION) {
            return
        }
        // toggleGroup answers the state before toggling: true means the group has just collapsed.
        if (adapter?.toggleGroup(position) == true) {
            rotateArrow()
        }
    }

    /**
     * Turns the header's arrow back when its group collapses.
     */
    abstract fun rotateArrow()
}
