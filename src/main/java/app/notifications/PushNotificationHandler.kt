/*
 * Keeps the latest push notification of each type, publishes new ones on an Otto bus, and opens
 * order screens. addNotification replaces any stored notification of the same type. It then ends
 * the session for a SecureTAN deactivation, or posts the notification on dispatcher. openOrder
 * picks a screen by the number of order details and hands the intent to launchActivity, which
 * chooses a context to start it from.
 */
package app.notifications

import com.squareup.otto.Bus
import com.squareup.otto.ThreadEnforcer
import android.content.Intent
import app.shared.SharedContext
import app.ui.list.click.ActivityTracker
import com.lordador.securityapp.app.Session
import com.lordador.securityapp.app.data.api.model.NotificationType
import com.lordador.securityapp.app.data.api.model.Order
import com.lordador.securityapp.app.data.api.model.PushNotification
import com.lordador.securityapp.app.ui.orders.OrderActivity
import com.lordador.securityapp.app.ui.orders.details.OrderDetailsActivity

class PushNotificationHandler {
    /**
     * ThreadEnforcer.ANY allows posting from any thread, and Otto delivers events on the posting
     * thread. Subscribers therefore run on whichever thread called addNotification.
     */
    val dispatcher = Bus(ThreadEnforcer.ANY)
    var notifications: MutableList<PushNotification> = ArrayList()

    fun addNotification(notification: PushNotification) {
        // Notifications with a null type are neither stored nor posted.
        if (notification.type != null) {
            val kept = ArrayList<PushNotification>()

            for (n in notifications) {
                if (n.type != notification.type)
                    kept.add(n)
            }

            // The list is replaced by a new one rather than edited in place, so holders of the old
            // reference do not see the change. Example: stored [A1, B1] plus A2 becomes [B1, A2].
            notifications = kept.toMutableList()
            notifications.add(notification)

            // a deactivation ends the session instead of being dispatched; it is stored even then
            when (notification.type) {
                NotificationType.SecureTANDeactivation -> {
                    Session.getInstance().endSession(null)
                }
                else -> {
                    dispatcher.post(notification)
                }
            }
        }
    }

    fun findNotification(type: NotificationType): PushNotification? {
        // Collects every match of the given type and returns the earliest stored one, or null when
        // none matches.
        val result = ArrayList<PushNotification>()

        for (n in notifications) {
            if (n.type == type) {
                result.add(n)
            }
        }

        return result.firstOrNull()
    }


    fun openOrder(order: Order) {
        // Nothing is opened when no current activity is tracked.
        if (ActivityTracker.getCurrentActivity() != null) {
            // More than one order detail opens the order overview, while one or none opens the
            // details screen directly. CLEAR_TOP with SINGLE_TOP reuses an existing instance of
            // the target screen.
            if (order.orderDetails.size > 1) {
                val orderIntent = Intent(ActivityTracker.getCurrentActivity(), OrderActivity::class.java)
                orderIntent.putExtra(OrderActivity.orderExtraKey, order)
                orderIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP)
                launchActivity(orderIntent)
            } else {
                val orderIntent = Intent(ActivityTracker.getCurrentActivity(), OrderDetailsActivity::class.java)
                orderIntent.putExtra(OrderDetailsActivity.ORDER_EXTRA, order)
                orderIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP)
                launchActivity(orderIntent)
            }
        }
    }

    /**
     * Starts the intent from the current activity if one is tracked, else from the last resumed
     * one, else from the shared context.
     */
    fun launchActivity(activityIntent: Intent) {
        if (ActivityTracker.getCurrentActivity() != null) {
            val currentActivity = ActivityTracker.getCurrentActivity()
            currentActivity?.startActivity(activityIntent)
        } else if (ActivityTracker.getLastResumedActivity() != null) {
            val lastResumedActivity = ActivityTracker.getLastResumedActivity()
            lastResumedActivity?.startActivity(activityIntent)
        } else {
            // Starting an activity from a non-activity context requires FLAG_ACTIVITY_NEW_TASK.
            activityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            SharedContext.getSharedContext().startActivity(activityIntent)
        }
    }
}
