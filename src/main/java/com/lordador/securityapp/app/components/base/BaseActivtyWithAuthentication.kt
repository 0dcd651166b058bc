/*
 * Base activity that ties each screen to the shared LaunchWorkflow and checks device integrity. On
 * create and resume it attaches itself as the workflow's activity and listener, creating the
 * workflow and starting bootstrap when none exists yet. Workflow callbacks are funneled into two
 * hooks, onAuthSuccess and onAuthFailure, which subclasses override. onActivityResult routes the
 * results of the update, unlock, activation and bootstrap screens back to the current workflow by
 * request and result code. Session.instance, LaunchWorkflow.defaultInstance and SharedContext are
 * global state shared with those flows.
 */
package com.lordador.securityapp.app.components.base

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.text.Html
import android.text.Spanned
import android.view.MenuItem
import android.view.View
import android.view.WindowManager
import android.widget.TextView

import app.callback.action.BadgeCountUpdater
import app.callback.action.showSimpleDialog
import app.client.core.common.helpers.ActivityCleanup
import app.launch.LaunchWorkflow
import app.security.SecurePreferences
import app.config.environments.ServerConfig
import app.ui.list.click.ActivityTracker
import app.ui.list.click.SessionClickListener

import com.lordador.securityapp.R
import com.lordador.securityapp.app.Session
import com.lordador.securityapp.app.components.ButtonWithProgressView
import com.lordador.securityapp.app.components.debug.DebugActivity
import com.lordador.securityapp.app.data.api.Errors
import com.lordador.securityapp.app.data.api.model.PushNotification
import com.lordador.securityapp.app.fingerprint.FingerprintHandler
import com.lordador.securityapp.app.utils.AndroidUtils
import com.lordador.securityapp.app.utils.AndroidUtils.RCError
import com.lordador.securityapp.app.utils.ServerLogger

import app.shared.SharedContext

import org.parceler.Parcels

import java.io.ByteArrayInputStream
import java.io.File
import java.security.MessageDigest
import java.security.cert.CertificateFactory
import java.security.cert.X509Certificate

open class BaseActivtyWithAuthentication : BaseActivityWithToolbar(), LaunchWorkflow.LaunchWorkFlowListener, ActivityTracker.EventBusListener {
    /**
     * When true, onCreate and onResume first look for a missing access token with a refresh token
     * present; overriding it with false skips that check.
     */
    open val authEnabled = true
    /**
     * A PIN unlock reported by the workflow reaches subclasses through onAuthFailure, not
     * onAuthSuccess.
     */
    override fun onPinUnlocked() {
        this.onAuthFailure()
    }

    override fun onAuthenticationReset() {
    }

    /**
     * Launch readiness maps to onAuthSuccess, as does onLaunchFailed with null errors.
     */
    override fun onLaunchReady() {
        this.onAuthSuccess()
    }

    override fun onAuthError() {
        this.onAuthFailure()
    }

    /**
     * Empty hooks that subclasses override to react when the launch workflow succeeds or fails.
     */
    open fun onAuthSuccess() {
    }

    open fun onAuthFailure() {
    }

    /**
     * With errors, the whole content view is replaced by the full-screen error layout filled from
     * the errors; null errors are treated as success.
     */
    override fun onLaunchFailed(errors: Errors?) {
        if (errors != null) {
            this.setContentView(R.layout.fullscreen_error_layout)
            (this.findViewById<View>(R.id.toolbarTitle) as TextView).setText(R.string.errorview_title)
            (this.findViewById<View>(R.id.errorTitle) as TextView).text = errors.getLocalizedErrorTitle(R.string.error_undefined_info)
            (this.findViewById<View>(R.id.errorSubTitle) as TextView).apply {
                this.text = errors.getLocalizedErrorMessage(R.string.launch_error_message)
                this.visibility = View.VISIBLE
            }
            val redo = this.findViewById<View>(R.id.redoButton) as ButtonWithProgressView
            redo.setText(R.string.button_ok_title)
            redo.setOnClickListener(SessionClickListener(this))
            val logout = this.findViewById<View>(R.id.logout)
            // GONE, so the logout button takes no space on the error screen.
            logout.visibility = View.GONE
            // Records on the shared session that an error screen is showing.
            Session.instance.errorShown = true
        } else {
            this.onAuthSuccess()
        }

    }

    /**
     * Becomes true when checkDeviceIntegrity reports a problem; onCreate reads it before starting
     * bootstrap on a new workflow.
     */
    var deviceCompromised = false
    /**
     * Fragment tag that clearLockScreen looks up to remove the lock screen fragment.
     */
    private val lockScreenTag = "lockScreen"
    /**
     * Returns true when the device looks rooted or no signing certificate is on the known list. In
     * that case it has already stopped the workflow, shown an error dialog and cleared the badge
     * count and notifications.
     */
    fun checkDeviceIntegrity(): Boolean {

        var error: RCError? = null
        // The checks run only when AndroidUtils is not initialized or a simulation flag is set in
        // the "com.utils.simulation" preferences; otherwise error stays null and the method
        // returns false.
        if (!AndroidUtils.isInitialized || SharedContext.context.getSharedPreferences("com.utils.simulation", Activity.MODE_PRIVATE).getBoolean("simulateRootedDevice", false) || SharedContext.context.getSharedPreferences("com.utils.simulation", Activity.MODE_PRIVATE).getBoolean("simulateWrongAppSignature", false)) {
            // Collects one marker per detection path; the text is sent with the server log
            // entries.
            val tag = StringBuffer()
            // Root detection: build tags, su binaries and Superuser.apk
            var rootedDevice = false
            // A build tagged "test-keys" was signed with test keys, which counts as rooted.
            val buildTags = Build.TAGS
            if (buildTags != null && buildTags.contains("test-keys")) {
                rootedDevice = true
                tag.append("crm1")
            }

            if (!rootedDevice) {
                // Known su binary and Superuser.apk locations; the first one that exists marks the
                // device rooted and ends the loop.
                val paths = arrayOf("/system/app/Superuser.apk", "/sbin/su", "/system/bin/su", "/system/xbin/su", "/data/local/xbin/su", "/data/local/bin/su", "/system/sd/xbin/su", "/system/bin/failsafe/su", "/data/local/su")

                for (path in paths) {
                    if (File(path).exists()) {
                        rootedDevice = true
                        tag.append("crm2")
                        break
                    }
                }

                // Second pass probes su in each directory; a hit adds the crm4 marker and marks
                // the device rooted in the else branch.
                if (!rootedDevice) {
                    var isRootFound = false
                    val directories = arrayOf("/sbin/", "/system/bin/", "/system/xbin/", "/data/local/xbin/", "/data/local/bin/", "/system/sd/xbin/", "/system/bin/failsafe/", "/data/local/")

                    for (directory in directories) {
                        if (File("${directory}su").exists()) {
                            isRootFound = true
                            break
                        }
                    }
                    if (isRootFound) {
                        tag.append("crm4")
                    }

                    if (!isRootFound) {
                        val tags = Build.TAGS
                        // The value of this if-expression is what rootedDevice ends up holding; an
                        // exception while probing paths[0] counts as not rooted.
                        rootedDevice = if (tags != null && tags.contains("test-keys")) {
                            true
                        } else {
                            try {
                                if (File(paths[0]).exists()) {
                                    rootedDevice = true
                                    tag.append("crm3")
                                    true
                                } else {
                                    false
                                }
                            } catch (throwable: Throwable) {
                                false
                            }
                        }
                    } else {
                        rootedDevice = true
                    }
                }
            }

            // App signature check against the known signing certificates
            var appNotOK = false
            // Any exception thrown during the signature check is caught and leaves appNotOK false.
            try {
                val context: Context = SharedContext.context
                // GET_SIGNATURES yields the package's signing certificates; each is parsed as
                // X.509 and fingerprinted with AndroidUtils.sha1Fingerprint.
                val pi = context.packageManager.getPackageInfo(context.packageName, PackageManager.GET_SIGNATURES)
                var sha = ""
                var signatureValid = false
                for (signature in pi.signatures) {
                    MessageDigest.getInstance("SHA1").update(signature.toByteArray())
                    val sha1 = AndroidUtils.sha1Fingerprint(CertificateFactory.getInstance("X.509").generateCertificate(ByteArrayInputStream(signature.toByteArray())) as X509Certificate?)
                    // Fingerprints are concatenated, so when no certificate matches, the log
                    // carries every checked fingerprint.
                    sha += sha1
                    // Entries are lowercased before the contains check, so a fingerprint matches
                    // only in lowercase with the same formatting.
                    val validSignatures = listOf(
                            "F67E57F0FBD956CAB668BB7CBB14DB7971F567A1".toLowerCase(),
                            "18AF6E1153BAE71A3043AF2C69439840DD5AFBD9".toLowerCase(),
                            "D58829C5D0286E2CBC81787130DACE7CF83F09F6".toLowerCase(),
                            "61E79EE14B758ECF531EEECFABCB13ABC59F7B8A".toLowerCase())
                    // One matching certificate is enough to accept the app.
                    if (validSignatures.contains(sha1)) {
                        signatureValid = true
                        break
                    }
                }
                // Example: a single certificate with an unlisted fingerprint leaves signatureValid
                // false, so appNotOK becomes true and tag gets "crm5" followed by that
                // fingerprint.
                if (!signatureValid) {
                    appNotOK = true
                    tag.append("crm5$sha")
                }

            } catch (e: Exception) {

            }
            // Each simulation flag is one-shot: it is removed as soon as it is read and forces its
            // result only on this pass.
            if (SharedContext.context.getSharedPreferences("com.utils.simulation", Activity.MODE_PRIVATE).getBoolean("simulateRootedDevice", false)) {
                val editor = SharedContext.context.getSharedPreferences("com.utils.simulation", Activity.MODE_PRIVATE).edit()
                editor.remove("simulateRootedDevice")
                editor.apply()
                rootedDevice = true
            }

            if (SharedContext.context.getSharedPreferences("com.utils.simulation", Activity.MODE_PRIVATE).getBoolean("simulateWrongAppSignature", false)) {
                val editor = SharedContext.context.getSharedPreferences("com.utils.simulation", Activity.MODE_PRIVATE).edit()
                editor.remove("simulateWrongAppSignature")
                editor.apply()
                appNotOK = true
            }

            // Both problems can be logged on the same pass with the same tag text; when picking
            // the error, rooted takes precedence over the signature problem.
            if (rootedDevice) {
                ServerLogger.logWithFallback(ServerLogger.Level.INFO, ServerLogger.Code.RootedDevice, tag.toString())
            }
            if (appNotOK) {
                ServerLogger.logWithFallback(ServerLogger.Level.INFO, ServerLogger.Code.AppSignatureInvalid, tag.toString())
            }
            when {
                rootedDevice -> error = RCError.R
                appNotOK -> error = RCError.S
                else -> {

                }
            }
        }
        return when {
            error != null -> {
                // Stops the shared launch workflow before showing the dialog for the error kind.
                LaunchWorkflow.defaultInstance.stop()
                when (error) {
                    RCError.R -> {
                        val msgStyle: Spanned = Html.fromHtml(SharedContext.getString(R.string.rooted_device_error_info))
                        // Closing the rooted-device dialog logs out and finishes; the signature
                        // dialog below logs out and restarts instead.
                        showSimpleDialog(this, resources.getString(R.string.rooted_device_error_title), msgStyle, getString(R.string.button_close_title), DialogInterface.OnClickListener { dialog, which ->
                            AndroidUtils.logoutAndFinish(this, dialog, which)
                        }, false)
                    }
                    RCError.S -> {
                        val msgStyle = SharedContext.getString(R.string.signature_invalid_error_info)
                        showSimpleDialog(this, this.resources.getString(R.string.signature_invalid_error_title), msgStyle, getString(R.string.button_close_title), DialogInterface.OnClickListener { dialog, which ->
                            AndroidUtils.logoutAndRestart(this, dialog, which)
                        }, false)
                    }
                }
                (LaunchWorkflow.defaultInstance).currentInstance?.apply { updateCheckRunning = true }
                // Badge count and notifications are always cleared here; secure preferences are
                // cleared only while AndroidUtils is not initialized.
                BadgeCountUpdater.resetCount()
                PushNotification.clearAllNotifications()
                if (!AndroidUtils.isInitialized) {
                    SecurePreferences.getInstance().clear()
                }
                // Returning true makes onCreate and onResume return early.
                deviceCompromised = true
                true
            }
            else -> false
        }

    }
    /**
     * Fires the session timeout listener, then removes the lock screen fragment if present;
     * commitAllowingStateLoss allows this after state is saved, and any exception from the
     * transaction is ignored.
     */
    fun clearLockScreen() {
        Session.instance.timeoutListener?.onTimeout()

        val ft = supportFragmentManager.beginTransaction()
        try {
            supportFragmentManager.findFragmentByTag(lockScreenTag)?.let {
                ft.remove(it)
            }
            ft.commitAllowingStateLoss()

        } catch (exception: Exception) {
        }
    }

    /**
     * Acts only when a current workflow exists. Errors are unwrapped from the result Intent with
     * Parceler when EXTRA_ERRORS is present and are used only by handleReset.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        LaunchWorkflow.defaultInstance.currentInstance?.let { workflow ->
            val errors: Errors? = if (data?.hasExtra(LaunchWorkflow.EXTRA_ERRORS) == true) {
                Parcels.unwrap<Errors>(data!!.getParcelableExtra(LaunchWorkflow.EXTRA_ERRORS))
            } else {
                null
            }
            // "Update later" stores the current time under UpdateInfoLastDisplayedTimeStamp in the
            // workflow's preferences file, then resumes the launch.
            if (requestCode == LaunchWorkflow.REQUEST_CODE_UPDATE_INFO && resultCode == LaunchWorkflow.RESULT_CODE_UPDATE_LATER) {
                SharedContext.context.getSharedPreferences(LaunchWorkflow::class.java.canonicalName + ".prefs", Activity.MODE_PRIVATE).edit()
                        .putLong("UpdateInfoLastDisplayedTimeStamp", System.currentTimeMillis()).apply()
                workflow.continueLaunch()
            } else if (requestCode == LaunchWorkflow.REQUEST_CODE_UNLOCK) {
                when (resultCode) {
                    LaunchWorkflow.RESULT_CODE_UNLOCK_RETRY -> workflow.startUnlock(null)
                    LaunchWorkflow.RESULT_CODE_UNLOCK_RESTART -> workflow.restart()
                    LaunchWorkflow.RESULT_CODE_UNLOCK_WITH_GESTURE -> workflow.startGestureUnlock()
                    // Gesture and fingerprint lockouts are reported to the session as errors
                    // instead of going back to the workflow.
                    LaunchWorkflow.RESULT_CODE_GESTURE_LOCKED -> Session.instance.handleError(Errors.getErrors(Errors.ErrorType.GestureLocked))
                    LaunchWorkflow.RESULT_CODE_FINGERPRINT_LOCKED -> Session.instance.handleError(Errors.getErrors(Errors.ErrorType.FingerprintLocked))
                    // Cancelling resumes a pending request if the session has one; otherwise it
                    // cancels the session.
                    Activity.RESULT_CANCELED -> {
                        if (Session.instance.pendingRequest != null) {
                            workflow.openPendingRequest(Session.instance.pendingRequest, null)
                        } else {
                            Session.instance.cancel()
                        }
                    }
                    else -> {
                        // Hint that push notifications are disabled, unless already shown for the current state
                        workflow.activity?.let { LaunchWorkflow.showPushNotificationHint(it) }
                        // Any other unlock result counts as success: the session is established
                        // and the workflow completed.
                        Session.instance.establish()
                        workflow.complete()
                    }
                }
            } else if (requestCode == LaunchWorkflow.REQUEST_CODE_ACTIVATION) {
                // Cleanup runs before every activation result is dispatched.
                ActivityCleanup.perform(workflow.activity)
                when (resultCode) {
                    // All three reset results reset the session and pass the unwrapped errors to
                    // handleReset; the last two also log why the app state was reset.
                    LaunchWorkflow.RESULT_CODE_ACTIVATION_RESET -> {
                        Session.instance.reset()
                        workflow.handleReset(errors)
                    }
                    LaunchWorkflow.RESULT_CODE_ALREADY_ACTIVATED -> {
                        ServerLogger.logWithFallback(ServerLogger.Level.INFO, ServerLogger.Code.AppStateReset,
                                ServerLogger.Message.getString(ServerLogger.Message.InvalidAppState,
                                        "user already activated on another device"))
                        Session.instance.reset()
                        workflow.handleReset(errors)
                    }
                    LaunchWorkflow.RESULT_CODE_NEW_ACTIVATION_REQUIRED -> {
                        ServerLogger.logWithFallback(ServerLogger.Level.INFO, ServerLogger.Code.AppStateReset,
                                ServerLogger.Message.getString(ServerLogger.Message.InvalidAppState,
                                        "new activation necessary"))
                        Session.instance.reset()
                        workflow.handleReset(errors)
                    }
                    LaunchWorkflow.RESULT_CODE_ACTIVATION_CONTINUE -> workflow.resumeActivation(Session.instance.pendingRequest)
                    LaunchWorkflow.RESULT_CODE_ACTIVATION_RESTART -> workflow.restart()
                    // Cancelling here cancels only the activation, not the whole session.
                    Activity.RESULT_CANCELED -> Session.instance.cancelActivation()
                    else -> {
                        Session.instance.establish()
                        workflow.complete()
                    }
                }
            } else if (requestCode == LaunchWorkflow.REQUEST_CODE_BOOTSTRAP) {
                // Bootstrap result codes other than retry and restart are ignored.
                if (resultCode == LaunchWorkflow.RESULT_CODE_BOOTSTRAP_RETRY) {
                    workflow.startBootstrap()
                } else if (resultCode == LaunchWorkflow.RESULT_CODE_BOOTSTRAP_RESTART) {
                    workflow.restart()
                }
            }
        }
    }

    /**
     * Stop, focus and destroy events are forwarded to ActivityTracker.
     */
    override fun onStop() {
        super.onStop()
        ActivityTracker.activityStopped(this)
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        ActivityTracker.windowFocusChanged(this, hasFocus)
    }

    override fun onDestroy() {
        super.onDestroy()
        ActivityTracker.activityDestroyed(this)
    }

    fun setView1(view: View?) {

    }

    /**
     * Saves the workflow's wasPaused flag; onCreate restores it into the workflow from the bundle.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        LaunchWorkflow.defaultInstance.currentInstance?.let { outState.putBoolean("comesFromBackground", it.wasPaused) }
    }

    /**
     * The debug menu item opens DebugActivity and the toolbar home button acts as back; other
     * items go to the superclass.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.showDebugView) {
            this.startActivity(Intent(this, DebugActivity::class.java))
            return true
        }
        if (item.itemId == android.R.id.home) {
            this.onBackPressed()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * With authEnabled, a missing access token with a refresh token present clears the lock screen
     * and returns before the workflow is re-attached and integrity is checked.
     */
    override fun onResume() {

        if (authEnabled) {
            if (Session.instance.getToken() == null && Session.instance.refreshToken != null) {
                this.clearLockScreen()
                super.onResume()
                return
            }
        }
        // Re-attaches the shared workflow to this instance so its callbacks and started activities
        // use the visible activity.
        LaunchWorkflow.defaultInstance.currentInstance?.apply {
            activity = this@BaseActivtyWithAuthentication
            listener = this@BaseActivtyWithAuthentication
        }
        super.onResume()
        ActivityTracker.activityResumed(this)

        // A failed integrity check returns early and skips the second activityResumed call.
        if (checkDeviceIntegrity()) return
        ActivityTracker.activityResumed(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // The superclass gets null, so it restores nothing from the saved bundle; the bundle is
        // still read below for wasPaused.
        super.onCreate(null)

        if (ServerConfig.isTestMode) {
            // FLAG_SECURE, set only in test mode, keeps the window out of screenshots and
            // non-secure displays.
            window.setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE)
        }
        this.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        ActivityTracker.activityCreated(this)
        // Same token check as in onResume: clear the lock screen and stop before any workflow is
        // created or attached.
        if (authEnabled) {
            if (Session.instance.getToken() == null && Session.instance.refreshToken != null) {
                this.clearLockScreen()
                return
            }
        }
        // The first activity creates the shared workflow with the shared fingerprint handler and
        // starts bootstrap; later activities only attach themselves to it.
        if (LaunchWorkflow.defaultInstance.currentInstance == null) {
            LaunchWorkflow.defaultInstance.currentInstance = LaunchWorkflow(this, FingerprintHandler.sharedInstance)
            if (!deviceCompromised) {
                LaunchWorkflow.defaultInstance.currentInstance?.startBootstrap()
            }

        } else {
            LaunchWorkflow.defaultInstance.currentInstance?.apply {
                activity = this@BaseActivtyWithAuthentication
                listener = this@BaseActivtyWithAuthentication
            }
        }
        LaunchWorkflow.defaultInstance.currentInstance.apply {
            if (this != null && savedInstanceState != null) {
                wasPaused = savedInstanceState.getBoolean("comesFromBackground", false)
            }
        }

        // SharedContext is attached to this activity only when the integrity check passes.
        if (checkDeviceIntegrity()) return
        SharedContext.attach(this)
    }

}
