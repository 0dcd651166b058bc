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
    val dispatcher = Bus(ThreadEnforcer.ANY)
    var notifications: MutableList<PushNotification> = ArrayList()

    /**
     * Keeps at most one notification per type: older ones of the same type are dropped and the
     * newest goes last. A null type is ignored entirely.
     */
    fun addNotification(notification: PushNotification) {
        if (notification.type != null) {
            val removed = ArrayList<PushNotification>()

            for (n in notifications) {
                if (n.type != notification.type)
                    removed.add(n)
            }

            // Assigns a new list instead of changing the old one, so references to the previous
            // list do not see this change.
            notifications = removed.toMutableList()
            notifications.add(notification)

            // the notification type with ordinal 2 ends the session instead of being dispatched
            when (notification.type?.ordinal) {
                // Matched by ordinal, so reordering NotificationType changes which type ends the
                // session. The notification is stored even in that case.
                2 -> {
                    Session.getInstance().endSession(null)
                }
                else -> {
                    dispatcher.post(notification)
                }
            }
        }
    }

    /**
     * Returns the first match, or null. Only addNotification keeps types unique; the list is
     * public and can be changed elsewhere.
     */
    fun findNotification(type: NotificationType): PushNotification? {
        val result = ArrayList<PushNotification>()

        for (n in notifications) {
            if (n.type == type) {
                result.add(n)
            }
        }

        return result.firstOrNull()
    }


    /**
     * Orders with more than one detail open the list screen; zero or one open the details screen.
     * Nothing opens without a current activity.
     */
    fun openOrder(order: Order) {
        if (ActivityTracker.getCurrentActivity() != null) {
            if (order.orderDetails.size > 1) {
                val orderActivity = Intent(ActivityTracker.getCurrentActivity(), OrderActivity::class.java)
                orderActivity.putExtra(OrderActivity.orderExtraKey, order)
                // CLEAR_TOP with SINGLE_TOP reuses an existing instance in the stack instead of
                // stacking another.
                orderActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP)
                launchActivity(orderActivity)
            } else {
                val orderActivity = Intent(ActivityTracker.getCurrentActivity(), OrderDetailsActivity::class.java)
                orderActivity.putExtra(OrderDetailsActivity.ORDER_EXTRA, order)
                orderActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP)
                launchActivity(orderActivity)
            }
        }
    }

    /**
     * Tries the current activity, then the last resumed one, then the shared context.
     */
    fun launchActivity(activityIntent: Intent) {
        if (ActivityTracker.getCurrentActivity() != null) {
            val currentActivity = ActivityTracker.getCurrentActivity()
            currentActivity?.startActivity(activityIntent)
        } else if (ActivityTracker.getLastResumedActivity() != null) {
            val lastResumedActivity = ActivityTracker.getLastResumedActivity()
            lastResumedActivity?.startActivity(activityIntent)
        } else {
            // Required when starting from a non-Activity context.
            activityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            SharedContext.getSharedContext().startActivity(activityIntent)
        }
    }
}
