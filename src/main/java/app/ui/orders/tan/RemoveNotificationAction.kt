package app.ui.orders.tan

import com.lordador.securityapp.app.Session
import k.n.a_2

/**
 * Removes the push notification with this id from the handler's list.
 */
class RemoveNotificationAction(val notificationId: String) : a_2 {
    override fun call() {
        val handler = Session.getInstance().pushNotificationHandler
        // Removes every entry with an equal id; no match leaves the list unchanged.
        handler.pushNotifications.removeAll { notification ->
            return@removeAll notification.id == notificationId
        }
    }
}
