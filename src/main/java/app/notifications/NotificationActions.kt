package app.notifications

import android.app.Activity
import android.content.Intent
import com.lordador.securityapp.app.gcm.RegistrationIntentService

/**
 * Registers the device for pushes once the user holds a token: after a token is saved and after
 * an activation finishes.
 */
object NotificationActions {

    fun onTokenSaved(activity: Activity?) = registerForPushes(activity)

    fun onActivationFinished(activity: Activity?) = registerForPushes(activity)

    private fun registerForPushes(activity: Activity?) {
        activity?.startService(Intent(activity, RegistrationIntentService::class.java))
    }
}
