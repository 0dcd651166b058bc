package app.ui.expandable2.model

import android.os.Parcelable

/**
 * One group of an expandable list: the title shown on its header row and the child items shown
 * below the header while the group is expanded.
 */
class ExpandableGroup(val title: String, val items: List<Parcelable>) {

    fun itemCount(): Int {
        return items.size
    }
}
