/*
 * On completion, removes from the session's stored push notifications every entry whose id equals
 * this id; no match changes nothing.
 */
package app.ui.orders.tan

import com.lordador.securityapp.app.Session
import rx.functions.Action0

class RemoveNotificationAckAction(val notificationId: String) : Action0 {
    override fun call() {
        val handler = Session.getInstance().pushNotificationHandler
        handler.notifications.removeAll { notification ->
            return@removeAll notification.id == notificationId
        }
    }
}
