/*
 * Marks the clicked menu item current, redraws the list and reports its id.
 */
package app.ui.menu

import android.view.View

class ChildClickListener(val adapter: MenuListAdapter, val item: MenuListItem): View.OnClickListener {
    override fun onClick(view: View?) {
        adapter.currentItem = item
        adapter.notifyDataSetChanged()
        adapter.callback.onMenuItemClick(item.id)
    }
}
