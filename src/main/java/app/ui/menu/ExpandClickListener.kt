/*
 * Handles a tap on a parent menu row. Tapping a collapsed parent closes any open one, splices its
 * children into the adapter's visibleItems and selects it. Tapping the open parent collapses it
 * and clears the selection.
 */
package app.ui.menu

import android.view.View

class ExpandClickListener(val adapter: MenuListAdapter, val item: MenuListItem, val position: Int, val holder: MenuListAdapter.MenuViewHolder): View.OnClickListener {
    override fun onClick(view: View?) {
        // Compared by reference, since MenuListItem defines no equals.
        if (item != adapter.expandedParent) {

            val expandedItem = adapter.expandedParent
            val expandedPosition = adapter.expandedPosition

            // The old parent and position are saved first, because the new ones overwrite them
            // before the removal call.
            adapter.expandedParent = item
            adapter.expandedPosition = position

            if (expandedItem != null) {
                adapter.removeChildren(expandedItem as ParentMenuItem, expandedPosition)
            }

            // i is read after the old children are removed. The parent sits at visibleItems[i -
            // 1], so inserting at index i puts the children directly below it, at adapter rows i +
            // 1 to i + size; e.g. a parent at row 2 with 3 children fills rows 3 to 5.
            val pItem = item as ParentMenuItem
            val i = holder.adapterPosition
            adapter.visibleItems.addAll(i, pItem.children.toList())
            val size = pItem.children.size
            adapter.notifyItemRangeInserted(i + 1, size)

            val prevPosition = adapter.selectedPosition
            adapter.selectedItem = pItem
            adapter.selectedPosition = i
            adapter.notifyItemRangeChanged(i, 1)

            // Only refreshed when a row was selected before; -1 means none was.
            if (prevPosition >= 0) {
                adapter.refreshSelection(prevPosition)
            }
            // Finally rebinds every row, which also redraws the arrows.
            adapter.notifyDataSetChanged()
        } else {
            // Collapses and deselects; refreshSelection uses the bind-time position, so that row
            // loses its selected state.
            adapter.collapseExpandedParent()

            adapter.selectedItem = null
            adapter.refreshSelection(position)
        }
    }

}
