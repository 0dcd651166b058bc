package app.ui.expandable2.viewholder

import android.support.v7.widget.RecyclerView
import android.view.View

/**
 * Holder of a child row of an expandable list.
 */
abstract class ChildViewHolder(view: View) : RecyclerView.ViewHolder(view)
