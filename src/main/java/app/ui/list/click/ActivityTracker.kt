package app.ui.list.click

import android.app.Activity

/**
 * Knows the activity in front, whether the app is in the foreground, and passes the launch and
 * session events on to the registered listeners.
 */
object ActivityTracker {

    /** Events of the launch workflow and the session; a listener overrides those it needs. */
    interface EventBusListener {
        fun clearOrder() {}
        fun onResumeAuthentication() {}
        fun onComplete() {}
        fun onReset() {}
        fun onCleanup() {}
        fun onCancelled() {}
        fun onFinish() {}
        fun onRefresh() {}
    }

    private var currentActivity: Activity? = null
    private var lastResumedActivity: Activity? = null
    private val listeners = ArrayList<EventBusListener>()

    @JvmStatic
    fun getCurrentActivity(): Activity? = currentActivity

    @JvmStatic
    fun getLastResumedActivity(): Activity? = lastResumedActivity

    @JvmStatic
    fun isInForeground(): Boolean = currentActivity != null

    /** Nothing is tracked before an activity is resumed. */
    fun activityCreated(activity: Activity) {
    }

    fun activityResumed(activity: Activity) {
        currentActivity = activity
        lastResumedActivity = activity
    }

    fun windowFocusChanged(activity: Activity, hasFocus: Boolean) {
        if (hasFocus) currentActivity = activity
    }

    fun activityStopped(activity: Activity) {
        if (currentActivity === activity) currentActivity = null
    }

    fun activityDestroyed(activity: Activity) {
        if (currentActivity === activity) currentActivity = null
        if (lastResumedActivity === activity) lastResumedActivity = null
    }

    fun register(listener: EventBusListener) {
        if (!listeners.contains(listener)) listeners.add(listener)
    }

    fun unregister(listener: EventBusListener) {
        listeners.remove(listener)
    }

    fun notify(event: (EventBusListener) -> Unit) {
        ArrayList(listeners).forEach(event)
    }
}
