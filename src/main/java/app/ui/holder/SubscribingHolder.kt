/*
 * Pairs a bound item with a CompositeSubscription; release clears the item and unsubscribes, and a
 * composite once unsubscribed also unsubscribes anything added later.
 */
package app.ui.holder

import rx.subscriptions.CompositeSubscription

open class SubscribingHolder<T: Bindable>: BindingHolder<T>() {

    val subscription: CompositeSubscription = CompositeSubscription()

    open fun release() {
        item = null
        if (!subscription.isUnsubscribed) {
            subscription.unsubscribe()
        }
    }
}
