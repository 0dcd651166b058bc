/*
 * A Bindable that can be told to refresh itself through update.
 */
package app.ui.holder

interface Updatable : Bindable {
    fun update()
}
