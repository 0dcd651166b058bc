/*
 * Holds the process-wide login state as a lazily created singleton: the in-memory access and
 * anonymous tokens, user info, flags read by screens, and a timer that checks for inactivity.
 * Refresh, anonymous and timeout values are kept in SecurePreferences, while the access token
 * lives only in memory. Locking revokes the access token and notifies sessionCallback. Ending also
 * revokes the refresh token and clears stored push and badge state, and it notifies only while the
 * app is in the foreground. Calling establish or enableTimeout arms the timer, which locks the
 * session once getTimeoutMillis passes without updateLastActivity.
 */
package com.lordador.securityapp.app

import app.callback.ErrorListener
import app.launch.LaunchWorkflow
import app.callback.action.BadgeCountUpdater
import app.callback.action.styleDialog
import app.security.SecurePreferences
import app.config.environments.ServerConfig
import app.ui.list.click.ActivityTracker
import app.notifications.PushNotificationHandler
import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import com.lordador.securityapp.R
import com.lordador.securityapp.app.data.api.Errors
import com.lordador.securityapp.app.data.api.ServiceFactory
import com.lordador.securityapp.app.data.api.model.PushNotification
import com.lordador.securityapp.app.data.api.model.Token
import com.lordador.securityapp.app.data.api.model.UserInfo
import com.lordador.securityapp.app.gcm.RegistrationIntentService
import com.lordador.securityapp.app.utils.ServerLogger
import java.util.Calendar
import java.util.Timer
import java.util.TimerTask
import rx.schedulers.Schedulers

open class Session {

  companion object COMPANION {

    private var sharedInstance: Session? = null
    /**
     * 300 * 1000 = 300000 ms (five minutes); getTimeoutMillis falls back to it when the stored
     * value is missing, unparsable or below 1.
     */
    var defaultTimeoutMillis = 300 * 1000

    /**
     * Constructing the instance starts the inactivity timer, so the timer runs as soon as anything
     * first asks for the session.
     */
    fun getInstance(): Session {
      if (sharedInstance == null) {
        sharedInstance = Session()
      }
      return sharedInstance!!
    }

    /**
     * Java callers see this getter as sharedSession().
     */
    @get:JvmName("sharedSession")
    val instance: Session
      get() = getInstance()

    /**
     * Delegates to the instance, creating it first if none exists yet.
     */
    fun reset() = getInstance().reset()
  }

  var changeRequested = false
  var refreshTokenExpired = false
  var loginRequested = false
  var errorShown = false
  /** A push that arrived while locked, opened once the user is back in. */
  var pendingRequest: PushNotification? = null
  /**
   * Epoch milliseconds, compared by the timer task against getTimeoutMillis.
   */
  var lastActivityTime: Long = 0
  /**
   * Kept only in memory; getToken hides it once expired.
   */
  var accessToken: Token? = null
  private var anonToken: Token? = null
  var userInfo: UserInfo? = null
  var anonSession: Boolean = false
  var pendingChallenge: Boolean = false
  var sessionCallback: ErrorListener? = null
  private var timer: Timer? = null
  var timeoutListener: TimeoutListener? = null
  /**
   * The timer task locks only while this is true; enableTimeout sets it and cancelTimer clears it.
   */
  var lockOnTimeout: Boolean = false
  var sessionActive: Boolean = false
  /**
   * When non-null, getTimeoutMillis returns it without reading preferences.
   */
  var cachedTimeout: Int? = null

  val pushNotificationHandler: PushNotificationHandler by lazy {
    PushNotificationHandler()
  }

  /**
   * The task runs every 5000 ms, so a lock can happen up to five seconds after the timeout has
   * passed.
   */
  private val timerPeriod: Int = 5 * 1000

  /**
   * The timer starts unarmed here, because lockOnTimeout is false until enableTimeout is called.
   */
  init {
    updateLastActivity()
    startTimer()
  }

  interface ChangeDisposerDialogListener {
    fun onChangeConfirmed()
    fun onChangeDismissed()
  }

  fun showChangeDialog(activity: Activity) {
    val dialog = AlertDialog.Builder(activity)
        .setTitle(R.string.changeverfueger_alert_title)
        .setMessage(R.string.changeverfueger_alert_message)
        .setPositiveButton(R.string.changeverfueger_alert_yes) { dialog, which ->
          dialog.dismiss()
          changeRequested = true
          // Passing null sends the session callback a null error if the app is in the foreground.
          endSession(null)
          if (activity is ChangeDisposerDialogListener) {
            activity.onChangeConfirmed()
          }
          ServerLogger.logWithFallback(ServerLogger.Level.INFO, ServerLogger.Code.AppStateReset, ServerLogger.Message.getString(ServerLogger.Message.UserChangeTriggered))
        }
        .setNegativeButton(R.string.changeverfueger_alert_no, CancelClickListener(activity))
        .setIcon(android.R.drawable.ic_dialog_alert)
        .show()
    styleDialog(dialog)
  }

  open fun clearSession() {
    // Revoking the access token cancels all running requests, so it comes before the refresh
    // token's revoke, which would otherwise be cancelled with them.
    revokeAccessToken(null)
    // Read before the stored value is removed below, since the getter reads preferences.
    val refreshToken = refreshToken
    if (null != refreshToken) {
      ServiceFactory.getServiceFactory()
          .authenticationService
          .revokeToken(refreshToken, ServerConfig.instance.getSecondaryBasicAuth(), null)
          .subscribeOn(Schedulers.io())
          .observeOn(Schedulers.io())
          .subscribe({
            // Response is ignored
          }, {
            // Errors are ignored
          })
    }

    // Removed right away, without waiting for the fire-and-forget revoke call.
    SecurePreferences.instance.remove("refreshToken")

    BadgeCountUpdater.reset()
    RegistrationIntentService.clearSentToken()
    PushNotification.clearAllNotifications()
  }

  open fun getAnonToken(): Token? {
    if (anonToken == null) {
      // Loaded lazily from preferences. An expired token is still cached but is returned as null.
      anonToken = Token.from(SecurePreferences.instance.get("anonToken"))
    }
    return if (anonToken != null && anonToken?.isExpired!!) {
      null
    } else anonToken
  }

  open val deviceRegistration: String?
    get() {
      return try {
        // Any Throwable raised while reading preferences yields null.
        SecurePreferences.instance.get("deviceRegistration")
      } catch (e: Throwable) {
        null
      }
    }

  open val refreshToken: String?
    get() = SecurePreferences.instance.get("refreshToken")

  fun getTimeoutMillis(): Int {
    if (null != cachedTimeout) {
      return cachedTimeout as Int
    }
    val rawData = SecurePreferences.instance.get("timeout")
    var result: Int? = null
    try {
      result = rawData?.toInt()
      // Stored values below 60000 are treated as minutes. For example, "5" becomes 300000, and
      // "20" (1200000) is capped to 900000; either result is written back.
      if (result != null && result!! < 60000) {
        // Older stored values are minutes; convert to milliseconds, capped at 15 minutes
        val newData = Math.min(result!! * 1000 * 60, 15 * 60 * 1000)
        SecurePreferences.instance.put("timeout", "" + newData)
        result = newData
      }
    } catch (nfe: NumberFormatException) {
      // For example, "abc" gives 300000.
      result = defaultTimeoutMillis
    }

    // For example, "0" becomes 0 after conversion and is replaced by the 300000 default here.
    if (result == null || result < 1) {
      result = defaultTimeoutMillis
    }
    return result
  }

  open fun getToken(): Token? {
    return if (accessToken == null || accessToken?.isExpired!!) {
      null
    } else {
      accessToken
    }
  }

  fun hasValidToken(): Boolean {
    return null != getToken()
  }

  /**
   * Cancel session timer
   */
  fun cancelTimer() {
    lockOnTimeout = false
    // No inactivity checks run until startTimer is called again; the timer is created in init.
    timer!!.cancel()
  }

  /**
   * Lock current session
   */
  open fun lockSession() {
    sessionActive = false

    // Passing false makes the revoke call always send the timeout reason string.
    revokeAccessToken(false)

    // Called with null, which tells sessionCallback that a lock happened rather than an error.
    notifyError(null)
    clearAnonToken()
  }

  fun notifyError(error: Errors?) {
    if (null != sessionCallback) {
      sessionCallback!!.onError(error)
    }
  }

  /**
   * Revoke current active session access token
   */
  open fun revokeAccessToken(userTriggered: Boolean?) {
    ServiceFactory.getServiceFactory().cancelAllRequests()

    cancelTimer()

    // Copied to a local so the null check holds for the calls that follow.
    val accessToken = accessToken
    if (accessToken != null && accessToken.accessToken != null) {

      // Null sends no reason; true sends the user-lock reason and false the timeout reason.
      val userTriggeredString = if (userTriggered != null) {
        if (userTriggered) "app_locked_by_user" else "app_locked_by_time_out"
      } else null

      ServiceFactory.getServiceFactory()
          .authenticationService
          .revokeToken(accessToken.accessToken, ServerConfig.instance.getSecondaryBasicAuth(), userTriggeredString)
          .subscribeOn(Schedulers.io())
          .observeOn(Schedulers.io())
          .subscribe({
            // Response is ignored
          },
          {
            // Errors are ignored
          })
      // Cleared immediately, without waiting for the server's response.
      this.accessToken = null
    }
  }

  open fun clearAnonToken() {
    anonToken = null
    SecurePreferences.instance.remove("anonToken")
  }

  /**
   * End current session. Clears tokens and timer and notifies the session callback.
   * @param signOffReason reason for ending
   */
  open fun endSession(signOffReason: Errors?) {
    sessionActive = false

    clearSession()

    // In the background the session is still cleared, but sessionCallback is not told.
    if (ActivityTracker.isInForeground()) {
      notifyError(signOffReason)
    }
  }

  open fun setAnonToken(anonToken: Token) {
    this.anonToken = anonToken
    SecurePreferences.instance.put("anonToken", anonToken.string)
  }

  open fun setToken(token: Token?) {
    accessToken = token
    // A token without a refresh token, or a null token, leaves the stored refresh token untouched.
    if (token?.refreshToken != null) {
      SecurePreferences.instance.put("refreshToken", token.refreshToken)
    }
  }

  /** The user is in: inactivity locks the session from now on. */
  fun establish() {
    sessionActive = true
    // This restarts the timer and resets lastActivityTime, so the countdown starts now.
    enableTimeout()
  }

  /** Ends the session for the errors and lets the launch workflow start over with them. */
  fun handleError(errors: Errors?) {
    endSession(errors)
    LaunchWorkflow.defaultInstance.currentInstance?.handleReset(errors)
  }

  /** Forgets the user's tokens and data, for a new activation. */
  fun reset() {
    // Unlike endSession, this notifies no callback and also drops the anonymous token, user info
    // and pending push.
    sessionActive = false
    clearSession()
    clearAnonToken()
    userInfo = null
    pendingRequest = null
  }

  /** The user left the unlock: the launch ends and the app closes. */
  fun cancel() {
    val activity = LaunchWorkflow.defaultInstance.currentInstance?.activity
    LaunchWorkflow.defaultInstance.stop()
    activity?.finish()
  }

  /** The user left the activation; with a refresh token saved on the way the launch goes on to unlock. */
  fun cancelActivation() {
    if (refreshToken != null) {
      LaunchWorkflow.defaultInstance.currentInstance?.restart()
    } else {
      cancel()
    }
  }

  interface TimeoutListener {
    fun onTimeout()
  }

  fun startTimer(){
    // Any earlier timer is cancelled, so only one checking task runs.
    if (null != timer) {
      timer?.cancel()
    }
    timer = Timer()

    timer!!.scheduleAtFixedRate(object : TimerTask() {
      override fun run() {
        // Runs on the Timer's thread, so lockSession and sessionCallback.onError are called from
        // it. For example, with a 300000 ms timeout and activity at 0, the check at 300000 is not
        // greater, and the one at 305000 locks.
        if ((System.currentTimeMillis() - lastActivityTime) > getTimeoutMillis()) {
          if (lockOnTimeout) {
            lockSession()
          }
          //Continue timer by updating last activity
          updateLastActivity()
        }
      }
    }, 0, timerPeriod.toLong())
    updateLastActivity()
  }

  fun enableTimeout(){
    lockOnTimeout = true
    startTimer()

  }

  fun updateLastActivity(){
    val calendar = Calendar.getInstance()
    val now = calendar.time
    // Epoch milliseconds, the same basis as System.currentTimeMillis in the timer task.
    lastActivityTime = now.time
  }

  /**
   * Used for the negative button: it only dismisses and informs the activity, leaving the session
   * unchanged.
   */
  class CancelClickListener(private val activity: Activity) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
      dialog.dismiss()
      if (activity is ChangeDisposerDialogListener) {
        activity.onChangeDismissed()
      }
    }
  }

}
