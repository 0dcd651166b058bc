package app.ui.menu

import android.view.View

class ItemClickListener(val adapter: MenuListAdapter, val item: MenuListItem, val holder: MenuListAdapter.MenuViewHolder): View.OnClickListener {
    override fun onClick(view: View?) {
        // Reports the click before the local selection state changes.
        adapter.callback.onMenuItemClick(item.id)
        // The row of the item that was current until now (0, the header, when it is not shown).
        val prevCurrentPosition = adapter.visibleItems.indexOf(adapter.currentItem) + 1
        adapter.currentItem = item
        adapter.fromChild = true

        // Reads the holder's current position; the previously selected and current rows are
        // refreshed so their selected state and bold title clear.
        val i = holder.adapterPosition
        val prevPosition = adapter.selectedPosition
        adapter.selectedItem = item
        adapter.selectedPosition = i
        adapter.notifyItemRangeChanged(i, 1)
        if (prevPosition >= 0) {
            adapter.refreshSelection(prevPosition)
        }
        adapter.refreshSelection(prevCurrentPosition)
    }
}
