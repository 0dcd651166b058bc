/*
 * Holds the divider view, which DividerAdapter assigns after the holder is created.
 */
package app.security

import android.support.v7.widget.RecyclerView
import android.view.View

/**
 * Viewholder for item layout
 */
open class DividerViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    lateinit var divider: View
}
