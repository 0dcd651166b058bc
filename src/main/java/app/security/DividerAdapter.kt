/*
 * Base RecyclerView adapter that wraps every item in a shared layout holding a content container
 * and a divider. onCreateViewHolder inflates that layout, lets the subclass build its holder, then
 * attaches the divider. bindDivider sets the divider's visibility and bottom margin for each
 * position.
 */
package app.security

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import app.shared.SharedContext
import com.lordador.securityapp.R

/**
 * Base adapter for item layout containing a divider
 */
abstract class DividerAdapter<T : DividerViewHolder> : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val rootView = LayoutInflater.from(SharedContext.appContext).inflate(R.layout.listitem_base_divider, parent, false) as LinearLayout

        val contentContainer = rootView.findViewById<ViewGroup>(R.id.listitem_divider_content_container)

        val holder = createItemHolder(rootView, contentContainer, viewType)
        // Assigned only after createItemHolder returns, so subclass code inside createItemHolder
        // must not read divider.
        holder.divider = rootView.findViewById(R.id.divider)
        return holder
    }

    open fun shouldShowLastDivider() : Boolean = false

    open fun bindDivider(holder: T, position: Int) {
        // Both branches set the margin because holders are recycled. A holder reused away from the
        // last slot must lose the extra margin.
        if (shouldShowLastDivider() && position == itemCount - 1) {
            (holder.divider.layoutParams as ViewGroup.MarginLayoutParams).bottomMargin = SharedContext.appContext.resources.getDimensionPixelSize(R.dimen.activity_vertical_margin_double)
        } else {
            (holder.divider.layoutParams as ViewGroup.MarginLayoutParams).bottomMargin = 0
        }

        // Every item except the last shows a divider. For example, with 3 items, positions 0 and 1
        // show it and position 2 hides it.
        val shouldDisplayDivider = position < itemCount - 1
        if (shouldDisplayDivider) {
            holder.divider.setBackgroundColor(SharedContext.appContext.resources.getColor(R.color.gray_divider))
            holder.divider.visibility = View.VISIBLE
        } else {
            holder.divider.visibility = View.GONE
        }
    }

    abstract fun createItemHolder(rootLayout: ViewGroup, contentContainer: ViewGroup, viewType: Int): T
}
