/*
 * Declares a single query for whether an item is expanded.
 */
package app.ui.menu

interface Expandable {

    fun isExpanded(): Boolean
}
