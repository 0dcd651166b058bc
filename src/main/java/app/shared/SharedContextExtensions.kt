/*
 * Kotlin shortcuts that forward to SharedContext's subscription and string helpers.
 */
package app.shared

import rx.Subscription
import rx.subscriptions.CompositeSubscription

fun CompositeSubscription.addSubscription(subscription: Subscription) = SharedContext.addSubscription(this, subscription)

fun resourceString(id: Int): String = SharedContext.getString(id)
