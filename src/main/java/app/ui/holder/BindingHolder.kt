/*
 * Holds one bound item: set casts any Bindable to T unchecked, so a wrong type fails only where
 * item is used, and clear resets it to null.
 */
package app.ui.holder

open class BindingHolder<T: Bindable> {
    var item: T? = null

    open fun set(bindable: Bindable) {
        @Suppress("UNCHECKED_CAST")
        this.item = bindable as T
    }

    open fun clear() {
        this.item = null
    }
}
