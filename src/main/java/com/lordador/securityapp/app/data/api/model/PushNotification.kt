/*
 * Holds one push notification's data and is marked for Parceler. fromBundle builds it from a
 * received message Bundle: it decodes the type first and gives up on an unknown one, then fills in
 * the secure value, status, texts and badge, using defaults for missing keys. id and isExpired
 * derive their answers from the stored fields, and makeCopy returns a shallow copy. The companion
 * also clears shown notifications and checks or opens the system notification settings, all
 * through SharedContext.context.
 */
package com.lordador.securityapp.app.data.api.model

import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.support.v4.app.NotificationManagerCompat
import app.shared.SharedContext
import com.lordador.securityapp.R
import com.lordador.securityapp.app.utils.ServerLogger
import org.parceler.Parcel
import java.text.SimpleDateFormat
import java.util.Date

@Parcel
class PushNotification : Cloneable {
    var notificationId: String? = null
    private var orderId: String? = null
    var validUntil: Date? = null
    var type: NotificationType? = null
    var subType: NotificationType? = null
    var secureValue: String? = null
    var tanStatusCode: TanStatusCode? = null
    var openedFromNotificationCenter: Boolean = false
    var fromMobileApp: Boolean = false
    var displayTitle: String = ""
    var displayMessage: String = ""
    var shouldShowInNotificationCenter: Boolean = false
    var badgeCount: Int? = null

    /**
     * Get the valid notification id if present
     */
    val id: String?
        get()
        {
            // Prefers notificationId and falls back to the private orderId read from the bundle,
            // so null comes back only when both are missing.
            return if (notificationId != null) notificationId else orderId
        }

    /**
     * Check if the notification is expired
     */
    val isExpired: Boolean
        get()
        {
            // The local copy lets the mutable property be smart-cast. With no validUntil the
            // notification never counts as expired, and one becomes expired only once the current
            // time is strictly past it.
            val validUntil = validUntil
            return if (validUntil != null) {
                val time = Date().time
                time > validUntil.time
            }
            else{
                false
            }
        }

    /**
     * Clones the object
     */
    @Throws(CloneNotSupportedException::class)
    public override fun clone(): Any{
        return super.clone()
    }

    /**
     * Creates a copy of the current object
     */
    fun makeCopy(): PushNotification{
        return try{
            // Object.clone gives a shallow copy, so the copy shares the same validUntil Date
            // instance. If cloning fails, the original object itself is returned.
            super.clone() as PushNotification
        }catch (e: Exception){
            this
        }
    }

    companion object {
        /**
         * Maps the bundle to PushNotification object
         */
        fun fromBundle(bundle: Bundle): PushNotification?{
            // An unknown or missing notification_code is logged with the whole bundle and yields
            // null, so callers must handle a rejected message.
            val type = NotificationType.fromString(bundle.getString("notification_code"))

            if(type == null){
                ServerLogger.logWithFallback(ServerLogger.Level.Error,
                    ServerLogger.Code.PushSystem,
                    "failed to decode push notification: $bundle")
                return null
            }

            val tempPushNotification = PushNotification()
            tempPushNotification.notificationId = bundle.getString("notification_id")
            var validUntilText = bundle.getString("validUntil")
            // The pattern has no zone, so the text is read in the device's default time zone. A
            // missing or malformed value throws, is caught, and leaves validUntil null.
            val df = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss")
            try {
                tempPushNotification.validUntil = df.parse(validUntilText)
            } catch (e: Throwable) {
                tempPushNotification.validUntil = null
            }

            tempPushNotification.type = type

            // The key that carries the secure value depends on the type: SecureTAN reads push_tan,
            // OTP reads otp, and every other type keeps secureValue null.
            when (tempPushNotification.type){
                NotificationType.SecureTAN -> tempPushNotification.secureValue = bundle.getString("push_tan")
                NotificationType.OTP -> tempPushNotification.secureValue = bundle.getString("otp")
                else -> {}
            }

            val subType = NotificationType.fromString(bundle.getString("notification_subtype"))
            if (subType != null) {
                tempPushNotification.subType = subType
            }

            // An unknown or missing status falls back to Initial, so tanStatusCode is never null
            // after decoding.
            val code = TanStatusCode.fromString(bundle.getString("tan_status_code"))
            if (code != null) {
                tempPushNotification.tanStatusCode = code
            } else {
                tempPushNotification.tanStatusCode = TanStatusCode.Initial
            }

            tempPushNotification.fromMobileApp = false

            tempPushNotification.displayTitle = bundle.getString("displayTitle", "Example Bank Push Notification")
            tempPushNotification.displayMessage = bundle.getString("displayMessage", SharedContext.context.getString(R.string.app_name))
            // String.toBoolean is true only for "true", ignoring case, so a missing or different
            // value keeps the notification out of the center.
            tempPushNotification.shouldShowInNotificationCenter = bundle.getString("showInNotificationCenter", "false").toBoolean()
            tempPushNotification.orderId = bundle.getString("order_id", null)

            // The badge may arrive as an int or as a string. Bundle.getInt returns the default -1
            // when the key holds another type, so the string path then runs. For example, "5"
            // gives badgeCount 5, while a missing or non-numeric badge leaves it null.
            var badge = -1
            try
            {
                badge = bundle.getInt("badge", -1)
            }
            catch (e: Throwable)
            {
            }

            if (badge != -1)
            {
                tempPushNotification.badgeCount = badge
            }
            else
            {
                var badgeStr =  bundle.getString("badge", null)
                if (badgeStr != null)
                {
                    try
                    {
                        badge = badgeStr.toInt()
                        tempPushNotification.badgeCount = badge

                    } catch (e: Throwable) {
                    }
                }
            }

            return tempPushNotification
        }

        var NOTIFICATION_ID = 111
        var SEC_TAN_DEACTIVATION_NOTIFICATION_ID = 112

        /**
         * Cancels the active push notifications (all notifications before Android M)
         */
        fun clearAllNotifications() {
            val notificationManager = SharedContext.context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager?
            if (notificationManager != null) {

                // From Android M the active list can be read, so only notifications whose id
                // equals NOTIFICATION_ID are cancelled, together with their tag. On older versions
                // every notification of the app is cancelled.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    for (notification in notificationManager.activeNotifications) {
                        try {
                            if (notification.id == NOTIFICATION_ID) {
                                notificationManager.cancel(notification.tag, notification.id)
                            }
                        } catch (err: Throwable) {
                        }
                    }
                } else {
                    notificationManager.cancelAll()
                }
            }
        }

        fun isPushNotificationPermissionEnabled(): Boolean {
            // From Android O both channel "100" and the app-wide switch must be on. A channel set
            // to IMPORTANCE_NONE counts as disabled even when the app is allowed.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                val notificationManager = SharedContext.context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                val channel = notificationManager.getNotificationChannel("100")
                return (channel.importance != NotificationManager.IMPORTANCE_NONE && NotificationManagerCompat.from(SharedContext.context).areNotificationsEnabled())
            } else {
                return NotificationManagerCompat.from(SharedContext.context).areNotificationsEnabled()
            }
        }

        fun openSystemNotificationSettings(context: Context){
            // ACTION_APP_NOTIFICATION_SETTINGS exists only from Android O, so older versions open
            // the app details page by package URI instead.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                intent.data = Uri.parse("package:" + context.packageName)
                context.startActivity(intent)
            } else {
                context.startActivity(
                        Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
                                .putExtra(Settings.EXTRA_APP_PACKAGE, context.packageName))
            }
        }
    }
}
