/*
 * Rx error action that ignores the throwable and removes every SecureTAN notification from the
 * session's push notification list.
 */
package app.launch

import com.lordador.securityapp.app.Session
import com.lordador.securityapp.app.data.api.model.NotificationType
import rx.functions.Action1

object RemovePushNotificationAction : Action1<Throwable?> {
    override fun call(throwable: Throwable?) {
        Session.getInstance().pushNotificationHandler.notifications.removeAll { it.type == NotificationType.SecureTAN }

    }
}
