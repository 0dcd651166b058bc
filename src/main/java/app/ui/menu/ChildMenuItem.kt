/*
 * Child menu entry whose expanded flag comes from the constructor, true by default.
 */
package app.ui.menu

class ChildMenuItem(id:Int, title: String, expanded: Boolean = true) : MenuListItem(id, title) {
    init {
        this.expanded = expanded
    }
}
