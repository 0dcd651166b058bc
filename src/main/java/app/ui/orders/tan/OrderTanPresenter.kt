/*
 * Shows the order behind a SecureTAN push on an OrderTanView. Binding registers the presenter with
 * the push dispatcher's bus; clear drops the view, then unregisters. Unlike the Ack presenter,
 * binding does not refresh the view. An initial-status push shows the initial TAN; any other
 * fetches the order by id off the main thread, then shows it or its errors.
 */
package app.ui.orders.tan

import com.squareup.otto.Subscribe
import android.os.Handler
import android.os.Looper
import app.ui.holder.Bindable
import app.ui.holder.SubscribingHolder
import app.shared.SharedContext
import com.lordador.securityapp.app.Session
import com.lordador.securityapp.app.data.api.ServiceFactory
import com.lordador.securityapp.app.data.api.model.NotificationType
import com.lordador.securityapp.app.data.api.model.Order
import com.lordador.securityapp.app.data.api.model.PushNotification
import com.lordador.securityapp.app.data.api.model.TanStatusCode
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

/**
 * Presents [Order]s for received SecureTAN [PushNotification]s.
 */
class OrderTanPresenter : SubscribingHolder<OrderTanView>() {

    override fun set(bindable: Bindable) {
        super.set(bindable)

        Session.getInstance().pushNotificationHandler.dispatcher.register(this)
    }

    override fun clear() {
        this.item = null

        Session.getInstance().pushNotificationHandler.dispatcher.unregister(this)
    }

    @Subscribe
    fun receivePushNotification(notification: PushNotification) {
        // Pushes of any other type are ignored.
        if (notification.type === NotificationType.SecureTAN) {
            // Posted to the main looper because the bus may deliver on whatever thread posted the
            // push.
            Handler(Looper.getMainLooper()).post {
                if (notification.tanStatusCode === TanStatusCode.Initial) {
                    item?.showInitialTan()
                } else {
                    val id = notification.id
                    // A push without an id is dropped and no request is made.
                    if (id != null) {
                        val bawagService = ServiceFactory.getServiceFactory().bawagService
                        // RxJava runs the completion action only after a successful fetch, so the
                        // notification is removed only then.
                        SharedContext.addSubscription(subscription, bawagService.getOrder(id)
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(
                                        OrderTanSuccessCallback(this),
                                        OrderTanErrorCallback(this),
                                        RemoveNotificationAction(id)
                                ))
                    }
                }
            }
        }
    }

}
