/*
 * Predicate that matches a push notification whose type equals the given type, for use wherever a
 * notification filter is accepted.
 */
package com.lordador.securityapp.app.gcm

import com.lordador.securityapp.app.data.api.model.NotificationType
import com.lordador.securityapp.app.data.api.model.PushNotification

class RemovePushNotificationByType(private val withType:NotificationType) :  (PushNotification) -> Boolean {
    override fun invoke(notification: PushNotification): Boolean {
        return (notification.type == withType)
    }
}
