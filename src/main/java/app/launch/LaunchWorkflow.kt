/*
 * Drives the app start as Rx network calls followed by screens started for a result.
 * startBootstrap fetches an anonymous token and then the update info, continueLaunch picks
 * activation or unlock by whether Session holds a refresh token, and startUnlock renews the user
 * token and loads the user info before a fingerprint or gesture screen opens. Every call runs on
 * the io scheduler, delivers on the main thread and is kept in one CompositeSubscription that stop
 * and restart clear. Outcomes go to listener, and other screens hear of them through
 * ActivityTracker events.
 */
package app.launch

import android.app.Activity
import android.content.Intent
import android.support.v4.app.NotificationManagerCompat
import app.callback.action.showDialog
import app.callback.action.showSimpleDialog
import app.config.environments.ServerConfig
import app.shared.SharedContext
import app.ui.list.click.ActivityTracker
import com.lordador.securityapp.R
import com.lordador.securityapp.app.Session
import com.lordador.securityapp.app.data.api.AuthenticationService
import com.lordador.securityapp.app.data.api.Errors
import com.lordador.securityapp.app.data.api.ServiceFactory
import com.lordador.securityapp.app.data.api.model.PushNotification
import com.lordador.securityapp.app.data.api.model.UserInfo
import com.lordador.securityapp.app.fingerprint.FingerprintHandler
import com.lordador.securityapp.app.ui.activation.ActivationActivity
import com.lordador.securityapp.app.ui.authentication.fingerprint.VerifyFingerprintActivity
import com.lordador.securityapp.app.ui.authentication.gesture.VerifyGestureActivity
import com.lordador.securityapp.app.ui.update.UpdateInfoActivity
import org.parceler.Parcels
import retrofit2.HttpException
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers
import rx.subscriptions.CompositeSubscription

/**
 * The start of the app: an anonymous token and the update check (bootstrap), then activation when
 * no refresh token is stored, else unlock with gesture or fingerprint. The screens report back
 * through the activity results that BaseActivtyWithAuthentication hands to this workflow.
 */
class LaunchWorkflow(var activity: Activity?, private val fingerprintHandler: FingerprintHandler) : Session.TimeoutListener {

    /**
     * Outcomes are reported here: onLaunchReady comes from complete and openPendingRequest,
     * onLaunchFailed from bootstrap, token and push errors, and onAuthenticationReset from
     * handleReset.
     */
    interface LaunchWorkFlowListener {
        fun onLaunchReady()
        fun onLaunchFailed(errors: Errors?)
        fun onAuthError()
        fun onPinUnlocked()
        fun onAuthenticationReset()
    }

    /** Holds the workflow of the running app. */
    class Holder {
        var currentInstance: LaunchWorkflow? = null

        fun stop() {
            currentInstance?.stop()
        }
    }

    /**
     * Every report goes through a null-safe call, so outcomes are dropped while no listener is
     * set.
     */
    var listener: LaunchWorkFlowListener? = null
    /**
     * The companion's onResume sets it back to false for the held instance.
     */
    var wasPaused = false
    /**
     * True from startBootstrap until its call succeeds or fails; onTimeout ignores timeouts
     * meanwhile, so no unlock starts while the bootstrap runs.
     */
    var updateCheckRunning = false
    /**
     * clear unsubscribes the calls in flight but leaves the composite usable, so restart can add
     * new calls after stop.
     */
    private val subscriptions = CompositeSubscription()
    private val authenticationService: AuthenticationService
        get() = ServiceFactory.getServiceFactory().authenticationService

    init {
        Session.getInstance().timeoutListener = this
    }

    fun startBootstrap() {
        updateCheckRunning = true
        // Client-credentials grant with the primary basic auth; the token is stored in Session
        // before the update info is requested with it.
        subscriptions.add(authenticationService.getAnonToken(ServerConfig.instance.getPrimaryBasicAuth(), "client_credentials")
                .flatMap { token ->
                    Session.getInstance().setAnonToken(token)
                    authenticationService.getUpdateInfo(token.getAuthenticationHeaderValue(), ServerConfig.instance.getPrimaryKey())
                }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ updateInfo ->
                    updateCheckRunning = false
                    // A due update opens UpdateInfoActivity and waits for its result; otherwise
                    // the launch goes on at once.
                    if (isUpdateInfoDue(updateInfo)) showUpdateInfo(updateInfo) else continueLaunch()
                }, { throwable ->
                    updateCheckRunning = false
                    // No update info on the server means there is no update.
                    if (throwable is HttpException && throwable.code() == 404) continueLaunch()
                    else listener?.onLaunchFailed(Errors.getErrors(throwable))
                }))
    }

    /** A mandatory update always shows; an optional one once a day at most after "later". */
    private fun isUpdateInfoDue(updateInfo: AuthenticationService.UpdateInfo): Boolean {
        // The timestamp lives in a prefs file named after this class; it reads 0 when never
        // stored, which makes any current time due.
        val laterChosenAt = SharedContext.context.getSharedPreferences(LaunchWorkflow::class.java.canonicalName + ".prefs", Activity.MODE_PRIVATE)
                .getLong("UpdateInfoLastDisplayedTimeStamp", 0)
        // Strictly more than one day must pass: stored at 10:00, at 09:00 the next day only 23
        // hours have passed, so an optional update is skipped.
        return updateInfo.isMandatory() || System.currentTimeMillis() - laterChosenAt > UPDATE_INFO_INTERVAL_MILLIS
    }

    private fun showUpdateInfo(updateInfo: AuthenticationService.UpdateInfo) {
        activity?.startActivityForResult(Intent(activity, UpdateInfoActivity::class.java)
                .putExtra(UpdateInfoActivity.EXTRA_UPDATE_INFO, Parcels.wrap(updateInfo)), REQUEST_CODE_UPDATE_INFO)
    }

    fun continueLaunch() {
        // Without a stored refresh token only activation can follow; with one, unlock runs with no
        // new pending push.
        if (Session.getInstance().refreshToken == null) startActivation() else startUnlock(null)
    }

    fun startActivation() {
        activity?.startActivityForResult(Intent(activity, ActivationActivity::class.java), REQUEST_CODE_ACTIVATION)
    }

    /** Renews the user token with the refresh token, then asks for the gesture or fingerprint. */
    fun startUnlock(pendingRequest: PushNotification?) {
        // A null argument keeps any push already waiting in Session rather than clearing it.
        if (pendingRequest != null) Session.getInstance().pendingRequest = pendingRequest
        // If the token is gone, activation runs instead of a server call.
        val refreshToken = Session.getInstance().refreshToken ?: return startActivation()
        // Refresh grant with the secondary basic auth; each token response passes SaveTokenAction,
        // and authenticationService.userInfo is read once here, when the chain is built.
        subscriptions.add(authenticationService.refreshToken(ServerConfig.instance.getSecondaryBasicAuth(), "refresh_token", refreshToken)
                .doOnNext(SaveTokenAction<Any>(this))
                .flatMap(ConstantFunc<Any, Any>(authenticationService.userInfo))
                .cast(UserInfo::class.java)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(UserInfoAction<Any>(this), ErrorAction<Any>(this)))
    }

    /** Unlock with the gesture in place of the fingerprint: its setup mode makes the gesture the access mode. */
    fun startGestureUnlock() {
        // Uses REQUEST_CODE_UNLOCK like the checks opened by handleUserInfo, so its result comes
        // back under the same request code.
        activity?.startActivityForResult(Intent(activity, VerifyGestureActivity::class.java)
                .putExtra(VerifyGestureActivity.resetFingerprintExtra, true), REQUEST_CODE_UNLOCK)
    }

    fun restart() {
        // Stopping first drops the callbacks of the old calls, so they cannot report into the new
        // launch.
        stop()
        ActivityTracker.notify { it.onCancelled() }
        startBootstrap()
    }

    fun complete() {
        // Listeners are told first; then a waiting push takes precedence over the plain ready
        // report.
        ActivityTracker.notify { it.onComplete() }
        val pendingRequest = Session.getInstance().pendingRequest
        if (pendingRequest != null) openPendingRequest(pendingRequest, null) else listener?.onLaunchReady()
    }

    /** After a reset the errors that caused it are shown and the launch starts over. */
    fun handleReset(errors: Errors?) {
        ActivityTracker.notify { it.onReset(); it.clearOrder() }
        listener?.onAuthenticationReset()
        val current = activity
        // The dialog needs both the errors and an activity to show on; otherwise the launch
        // restarts without one.
        if (errors != null && current != null) {
            showSimpleDialog(current, errors.getLocalizedErrorTitle(R.string.generic_error_title),
                    errors.getLocalizedErrorMessage(R.string.error_undefined_info),
                    current.getString(R.string.button_ok_title), null, false)
        }
        // Stops this workflow's calls and begins again with the anonymous token.
        restart()
    }

    fun resumeActivation(pendingRequest: PushNotification?) = startUnlock(pendingRequest)

    /** The push that waited for the unlock is handed on; the app then opens as usual. */
    fun openPendingRequest(pendingRequest: PushNotification?, errors: Errors?) {
        // Cleared before handing on, so a later complete does not open the same push again.
        Session.getInstance().pendingRequest = null
        pendingRequest?.let { Session.getInstance().pushNotificationHandler.addNotification(it) }
        if (errors != null) listener?.onLaunchFailed(errors) else listener?.onLaunchReady()
    }

    fun stop() {
        subscriptions.clear()
    }

    /** A timed out or locked session, or a push for a locked app, leads back to the unlock. */
    override fun onTimeout() {
        // Ignored during the bootstrap, whose own result moves the launch on.
        if (updateCheckRunning) return
        ActivityTracker.notify { it.onFinish(); it.clearOrder() }
        // With a refresh token the user only unlocks again, keeping the waiting push; without one
        // the whole launch restarts.
        if (Session.getInstance().refreshToken != null) startUnlock(Session.getInstance().pendingRequest) else restart()
    }

    companion object {
        val defaultInstance = Holder()

        /**
         * Distinct request codes 101 to 104 tell which started screen a result belongs to.
         */
        const val REQUEST_CODE_UPDATE_INFO = 101
        const val REQUEST_CODE_UNLOCK = 102
        const val REQUEST_CODE_ACTIVATION = 103
        const val REQUEST_CODE_BOOTSTRAP = 104

        /**
         * RESULT_FIRST_USER is 1, so these codes run from 11 to 23, apart from RESULT_OK (-1) and
         * RESULT_CANCELED (0).
         */
        const val RESULT_CODE_UPDATE_LATER = Activity.RESULT_FIRST_USER + 10
        const val RESULT_CODE_UNLOCK_RETRY = Activity.RESULT_FIRST_USER + 11
        const val RESULT_CODE_UNLOCK_RESTART = Activity.RESULT_FIRST_USER + 12
        const val RESULT_CODE_GESTURE_LOCKED = Activity.RESULT_FIRST_USER + 13
        const val RESULT_CODE_FINGERPRINT_LOCKED = Activity.RESULT_FIRST_USER + 14
        const val RESULT_CODE_ACTIVATION_RESET = Activity.RESULT_FIRST_USER + 15
        const val RESULT_CODE_ALREADY_ACTIVATED = Activity.RESULT_FIRST_USER + 16
        const val RESULT_CODE_NEW_ACTIVATION_REQUIRED = Activity.RESULT_FIRST_USER + 17
        const val RESULT_CODE_ACTIVATION_CONTINUE = Activity.RESULT_FIRST_USER + 18
        const val RESULT_CODE_ACTIVATION_RESTART = Activity.RESULT_FIRST_USER + 19
        const val RESULT_CODE_BOOTSTRAP_RETRY = Activity.RESULT_FIRST_USER + 20
        const val RESULT_CODE_BOOTSTRAP_RESTART = Activity.RESULT_FIRST_USER + 21
        const val RESULT_CODE_UNLOCK_WITH_GESTURE = Activity.RESULT_FIRST_USER + 22

        val EXTRA_ERRORS = LaunchWorkflow::class.java.canonicalName + ".extra.Errors"

        /**
         * 24 h × 60 min × 60 s × 1000 ms = 86,400,000 ms, one day.
         */
        private const val UPDATE_INFO_INTERVAL_MILLIS = 24 * 60 * 60 * 1000L

        /** The user chose on the notifications-disabled hint, with notifications in this state. */
        var promptDismissed = false
        /**
         * Null until recorded, so it differs from either state and does not hide the hint.
         */
        var notificationsWereEnabled: Boolean? = null

        fun handleTokenError(workflow: LaunchWorkflow, throwable: Throwable?) {
            val errors = Errors.getErrors(throwable)
            // A refresh token the server no longer takes means a new login.
            if (Session.getInstance().refreshTokenExpired || errors.hasError(Errors.ErrorType.InvalidGrand)
                    || errors.hasError(Errors.ErrorType.TokenExpired)) {
                // Once set, this flag alone sends every later token error down this branch,
                // whatever its type.
                Session.getInstance().refreshTokenExpired = true
                Session.getInstance().clearSession()
                workflow.startActivation()
            } else {
                // Any other error goes to the listener and the session is kept.
                workflow.listener?.onLaunchFailed(errors)
            }
        }

        fun handleUserInfo(workflow: LaunchWorkflow, userInfo: UserInfo?) {
            Session.getInstance().userInfo = userInfo
            val activity = workflow.activity ?: return
            ActivityTracker.notify { it.onResumeAuthentication() }
            // Fingerprint only when the user's mode asks for it and the hardware reports
            // Available; anything else, a null userInfo included, gets the gesture check.
            val intent = if (userInfo?.getAuthenticationMode() == UserInfo.AuthenticationMode.FingerPrint
                    && workflow.fingerprintHandler.checkAvailability() == FingerprintHandler.State.Available) {
                VerifyFingerprintActivity.createIntent(activity, VerifyFingerprintActivity.Mode.VerificationForAuthentication)
            } else {
                Intent(activity, VerifyGestureActivity::class.java)
            }
            activity.startActivityForResult(intent, REQUEST_CODE_UNLOCK)
        }

        /** Shown while notifications are off, again only when their state changed since. */
        fun showPushNotificationHint(activity: Activity) {
            val enabled = NotificationManagerCompat.from(SharedContext.context).areNotificationsEnabled()
            // Shown while notifications are disabled if the hint was never dismissed or the state
            // changed since; dismissed with notificationsWereEnabled false and still disabled,
            // nothing shows.
            if (!enabled && (!promptDismissed || notificationsWereEnabled != enabled)) {
                showDialog(activity, SharedContext.getString(R.string.push_notification_disabled_hint_title),
                        SharedContext.getString(R.string.push_notification_disabled_hint_message),
                        SharedContext.getString(R.string.pushinactive_action), OpenNotificationSettingsListener(activity),
                        SharedContext.getString(R.string.button_ok_title), NotificationSettingsDismissListener(), false)
            }
        }

        fun onResume(activity: Activity) {
            defaultInstance.currentInstance?.wasPaused = false
        }
    }
}
