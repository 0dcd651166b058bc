// Stand-in for com.expandable.recyclerview.list.GroupList of an expandable RecyclerView library
// (not served on Maven Central): the groups of a list with their expanded state, and the mapping
// of an adapter row to its group and child.
package com.expandable.recyclerview.list

import app.ui.expandable2.model.ExpandableGroup

class GroupList(val groups: List<ExpandableGroup>) {

    /** Expanded state per group index; every group starts collapsed. */
    val expanded = BooleanArray(groups.size)

    /** Rows the group shows: its header, plus its children while it is expanded. */
    fun visibleCount(groupIndex: Int): Int {
        return if (expanded[groupIndex]) 1 + groups[groupIndex].itemCount() else 1
    }

    /** Maps an adapter row to its group and, for a child row, the child's index in the group. */
    fun getPosition(flatPosition: Int): Position {
        var row = flatPosition
        for (i in groups.indices) {
            val count = visibleCount(i)
            if (row == 0) {
                return Position(i, -1, 2)
            }
            if (row < count) {
                return Position(i, row - 1, 1)
            }
            row -= count
        }
        throw IndexOutOfBoundsException("No row $flatPosition in ${groups.size} groups")
    }

    /** type: 1 = child row, 2 = group header row; childIndex is -1 for a header row. */
    class Position(val groupIndex: Int, val childIndex: Int, val type: Int)
}
