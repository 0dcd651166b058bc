/*
 * Predicate that matches a push notification whose id equals the given id.
 */
package com.lordador.securityapp.app.gcm

import com.lordador.securityapp.app.data.api.model.PushNotification

class RemovePushNotificationById(private val withId:String) :  (PushNotification) -> Boolean {
    override fun invoke(notification: PushNotification): Boolean {
        return (notification.id == withId)
    }
}
