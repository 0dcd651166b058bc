/*
 * Menu entry owning an array of child entries; children must be assigned before anything reads it,
 * or access throws.
 */
package app.ui.menu

class ParentMenuItem(id :Int, title: String) : MenuListItem(id, title) {
    lateinit var children: Array<ChildMenuItem>
}
