package app.ui.menu

import android.view.View

class ItemClickListener(val adapter: MenuListAdapter, val item: MenuItem2, val holder: MenuListAdapter.MenuViewHolder): View.OnClickListener {
    override fun onClick(view: View?) {
        // Reports the click before the local selection state changes.
        adapter.callback.onMenuItemClick(item.id)
        adapter.currentItem = item
        adapter.fromChild = true

        // Reads the holder's current position; the previously selected row is refreshed so its
        // selected state clears.
        val i = holder.adapterPosition
        val prevPosition = adapter.selectedPosition
        adapter.selectedItem = item
        adapter.selectedPosition = i
        adapter.notifyItemRangeChanged(i, 1)
        if (prevPosition >= 0) {
            adapter.refreshSelection(prevPosition)
        }
    }
}
