/*
 * Base menu entry: a fixed id and title plus mutable icon, highlight, expanded and opensActivity
 * values read when rows are bound.
 */
package app.ui.menu

open class MenuListItem(val id:Int, val title: String) {
    var iconRes: Int = 0
    var highlighted = false
    var expanded = true
    var opensActivity = false
}
