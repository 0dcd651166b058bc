package app.ui.menu

import android.view.View

class ParentClickListener(val adapter: MenuListAdapter, val item: MenuItem2): View.OnClickListener {
    override fun onClick(view: View?) {
        adapter.currentItem = item
        adapter.notifyDataSetChanged()
        adapter.callback.onMenuItemClick(item.id)
    }
}
