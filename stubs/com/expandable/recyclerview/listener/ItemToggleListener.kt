// Stand-in for com.expandable.recyclerview.listener.ItemToggleListener of an expandable
// RecyclerView library (not served on Maven Central): toggles the group whose header is at an
// adapter row.
package com.expandable.recyclerview.listener

interface ItemToggleListener {

    /** Toggles the group at the row; answers true when the group was expanded before. */
    fun toggleGroup(position: Int): Boolean
}
