/*
 * Shows a fingerprint dialog fragment as soon as the activity is created and keeps one reference
 * to it, so that the same instance is reused. That instance is the held field, or else the
 * fragment found under a fixed tag, or else a new one built by the subclass's
 * createFingerprintDialog. The AuthCallback methods end its lifecycle: onCleanup and onError
 * dismiss it, while onComplete only drops the reference. The activity registers with
 * ActivityTracker in onCreate and unregisters in onDestroy.
 */
package com.lordador.securityapp.app.ui.base

import android.content.Intent
import android.os.Bundle
import app.ui.list.click.ActivityTracker
import app.login.callback.AuthCallback
import com.lordador.securityapp.app.Session
import com.lordador.securityapp.app.components.base.BaseActivityWithToolbar
import com.lordador.securityapp.app.ui.authentication.fingerprint.FingerprintDialogFragment
import com.lordador.securityapp.app.ui.authentication.fingerprint.VerifyFingerprintFragment

abstract class BaseFingerprintDialogActivity : BaseActivityWithToolbar(), ActivityTracker.EventBusListener, AuthCallback {
    /**
     * Null means showFingerprintDialog must look the dialog up by tag or create it; only this
     * class and its subclasses can assign it.
     */
    var fingerprintDialog: FingerprintDialogFragment? = null
        protected set
    /**
     * The fragment is added under this tag, which lets a recreated activity find it again.
     */
    private val fragmentTag = "dialogFragment"

    override fun onCleanup() {
        dismissFingerprintDialog()
    }

    /**
     * The dialog is not dismissed here, only forgotten, so a later onNewIntent shows a dialog
     * again.
     */
    override fun onComplete() {
        fingerprintDialog = null
    }

    override fun onReset() {}

    fun dismissFingerprintDialog() {
        try {
            // dismissAllowingStateLoss lets the dismissal go through even after the activity state
            // was saved.
            fingerprintDialog?.dismissAllowingStateLoss()
            fingerprintDialog = null
        } catch (e: Throwable) {
        }
    }


    /**
     * Shows fingerprint dialog attached to the screen
     */
    fun showFingerprintDialog() {
        // A held reference is shown again instead of creating a second dialog.
        if (fingerprintDialog != null) {
            try {
                fingerprintDialog!!.show(supportFragmentManager, fragmentTag)
            } catch (e: Exception) {
            }
            return
        }

        //Dialog could have been created before but was dismissed, try to get dialog from the fragment manager
        fingerprintDialog = supportFragmentManager.findFragmentByTag(fragmentTag) as FingerprintDialogFragment?
        if (null == fingerprintDialog) {
            //show dialog
            try {
                fingerprintDialog = createFingerprintDialog()
                fingerprintDialog?.show(supportFragmentManager, fragmentTag)
            } catch (e: Exception) {
            }
        }
    }

    /**
     * To be implemented by subclasses to show their only customized fingerprint dialog
     * @return A newly created fingerprint dialog
     */
    abstract fun createFingerprintDialog(): FingerprintDialogFragment

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Saved state is present only when the activity is recreated; only then is the token
        // checked, and an invalid token calls the timeout listener, if one is set, before the
        // dialog is shown.
        if (savedInstanceState != null) {
            if (!Session.instance.hasValidToken()) Session.instance.timeoutListener?.onTimeout()
        }
        showFingerprintDialog()

        ActivityTracker.register(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        ActivityTracker.unregister(this)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // A new intent shows the dialog only when no reference is held, for example after
        // onComplete cleared it.
        if (null == fingerprintDialog) {
            showFingerprintDialog()
        }
    }

    companion object {
        /**
         * The key is the canonical name of VerifyFingerprintFragment plus a suffix, such as its
         * full class name followed by ".title".
         */
        val EXTRA_TITLE = VerifyFingerprintFragment::class.java.canonicalName + ".title"
        val EXTRA_DESCRIPTION = VerifyFingerprintFragment::class.java.canonicalName + ".description"
    }

    override fun onError(e: Exception?) {
        dismissFingerprintDialog()
    }
}
