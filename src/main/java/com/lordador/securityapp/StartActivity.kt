/*
 * Serves as the launch screen: it shows a splash layout, opens MainActivity with the task cleared
 * once the base class reports the launch is ready, and finishes itself after a successful
 * authentication. Push notifications in the creating intent (read in onPostCreate) or in a later
 * intent (read in onNewIntent) are unwrapped from a Parceler parcel and checked against the shared
 * Session. When a refresh token is stored, the notification is queued on the session's push
 * handler. Every path that finds a parcel then calls the session's timeout listener, if one is
 * set.
 */
package com.lordador.securityapp

import com.microsoft.appcenter.AppCenter
import app.config.environments.ServerConfig
import app.ui.list.click.ActivityTracker
import app.shared.SharedContext
import com.lordador.securityapp.app.Session
import com.lordador.securityapp.app.components.base.BaseActivtyWithAuthentication
import com.lordador.securityapp.app.components.debug.DebugActivity
import com.lordador.securityapp.app.data.api.model.NotificationType
import com.lordador.securityapp.app.data.api.model.PushNotification
import com.lordador.securityapp.app.ui.MainActivity
import com.lordador.securityapp.app.utils.ServerLogger
import com.microsoft.appcenter.crashes.Crashes
import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import android.view.KeyEvent
import org.parceler.Parcels

class StartActivity : BaseActivtyWithAuthentication() {

    companion object {
        /**
         * Extras key under which a sender puts the parceled PushNotification;
         * handlePushNotification looks for it in both the creating intent and any later one.
         */
        var EXTRA_NOTIFICATION = StartActivity::class.java.canonicalName + ".extra.Notification"
    }

    override val authEnabled = false

    override fun onLaunchReady() {
        val intent = Intent(this, MainActivity::class.java)
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_CLEAR_TASK)
        startActivity(intent)
    }

    override fun onAuthSuccess() {
        finish()
    }

    override fun onAuthFailure() {
        // On failure the splash layout is set again, so the screen stays on the progress view.
        setContentView(R.layout.splash_screen_with_progress)
    }

    fun handlePushNotification(extras: Bundle?){
        if (extras == null) {
            return
        }
        val parcel: Parcelable? = extras.getParcelable(EXTRA_NOTIFICATION)
        if (parcel != null) {
            // With no stored refresh token the notification is dropped, but the timeout listener
            // is still called.
            if(Session.getInstance().refreshToken != null) {
                val notification = Parcels.unwrap<PushNotification>(parcel)
                // A deactivation push is logged as an app state reset and is never queued.
                if (notification.subType == NotificationType.SecureTANDeactivation) {
                    ServerLogger.logWithFallback(ServerLogger.Level.INFO, ServerLogger.Code.AppStateReset, ServerLogger.Message.getString(ServerLogger.Message.AppDeactivationPush))
                    Session.getInstance().timeoutListener?.onTimeout()
                    return
                }
                // Queued before the listener call, so it is already in the handler when onTimeout
                // runs.
                Session.getInstance().pushNotificationHandler.addNotification(notification)
                Session.getInstance().timeoutListener?.onTimeout()
            }else{
                Session.getInstance().timeoutListener?.onTimeout()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?){
        super.onCreate(savedInstanceState)
        setContentView(R.layout.splash_screen_with_progress)
    }

     override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
         if(ServerConfig.isTestMode){
             return super.onKeyDown(keyCode, event)
         }else{
             if (keyCode == KeyEvent.KEYCODE_VOLUME_UP || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
                 startActivity(Intent(this, DebugActivity::class.java))
                 return false
             }else{
                 return super.onKeyDown(keyCode, event)
             }
         }

     }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        handlePushNotification(intent.extras)
    }

    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        // onPostCreate covers the intent that created the activity; onNewIntent covers intents
        // delivered to this instance later.
        handlePushNotification(intent.extras)
    }

    override fun onResume() {
        super.onResume()
        ActivityTracker.activityResumed(this)
        // Runs on every resume and starts crash reporting with the App Center secret from
        // SharedContext.
        AppCenter.start(application, SharedContext.getAppCenterSecret(), Crashes::class.java)
    }
}
