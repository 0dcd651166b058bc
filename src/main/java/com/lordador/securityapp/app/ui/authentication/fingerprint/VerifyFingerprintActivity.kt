/*
 * Hosts the fingerprint check shown at app unlock or before an OTP action, and reports the outcome
 * to its caller through the activity result. Callers build the launch intent with createIntent,
 * which picks the activity class, the dialog title and hint, and stores the mode string. The mode
 * getter reads that string back and decides the layout and the toolbar set-up. The dialog fragment
 * is built from the same launch extras, so the title, hint and mode reach it unchanged. Button
 * clicks go through ClickListener to retry the dialog, switch to gesture unlock with its own
 * result code, or open the session's change dialog.
 */
package com.lordador.securityapp.app.ui.authentication.fingerprint

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.security.keystore.KeyPermanentlyInvalidatedException
import android.support.v7.widget.AppCompatButton
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import app.launch.LaunchWorkflow
import app.shared.SharedContext
import com.lordador.securityapp.R
import com.lordador.securityapp.app.Session
import com.lordador.securityapp.app.ui.base.BaseFingerprintDialogActivity

open class VerifyFingerprintActivity : BaseFingerprintDialogActivity() {

    companion object {
        /**
         * Both extra keys are prefixed with a class's canonical name, so they do not clash with
         * other extras in the same bundle.
         */
        val EXTRA_MODE = VerifyFingerprintActivity::class.java.canonicalName + ".mode"

        val EXTRA_FINGERPRINT_VALUE = VerifyFingerprintFragment::class.java.canonicalName + ".fingerprintValue"

        //for startActivityForResult
        fun createIntent(context: Context, mode: Mode): Intent {
            val intent: Intent
            // The when covers both enum values, so intent is always assigned; OTP mode launches
            // TransluscentVerifyFingerprintActivity instead of this class.
            when (mode) {
                Mode.VerificationForAuthentication -> {
                    intent = Intent(context, VerifyFingerprintActivity::class.java)
                    intent.putExtra(BaseFingerprintDialogActivity.EXTRA_TITLE, SharedContext.getString(R.string.fingerprint_unlock_title))
                    intent.putExtra(BaseFingerprintDialogActivity.EXTRA_DESCRIPTION, SharedContext.getString(R.string.fingerprint_unlock_hint))
                }
                Mode.VerificationForOTP -> {
                    intent = Intent(context, TransluscentVerifyFingerprintActivity::class.java)
                    intent.putExtra(BaseFingerprintDialogActivity.EXTRA_TITLE, SharedContext.getString(R.string.fingerprint_otp_title))
                    intent.putExtra(BaseFingerprintDialogActivity.EXTRA_DESCRIPTION, SharedContext.getString(R.string.fingerprint_otp_hint))
                }
            }
            intent.putExtra(EXTRA_MODE, mode.value)
            return intent
        }

        private fun retryAuthentication(activity: VerifyFingerprintActivity) {
            activity.showFingerprintDialog()
        }

        private fun switchToGestureUnlock(activity: VerifyFingerprintActivity) {
            // This result code, sent with an empty intent, tells the caller to fall back to
            // gesture unlock rather than treat the result as a cancel.
            activity.setResult(LaunchWorkflow.RESULT_CODE_UNLOCK_WITH_GESTURE, Intent())
            activity.finish()
        }
    }

    override fun onBackPressed() {
        // The result is set before super finishes the activity, so the caller receives a cancel.
        setResult(Activity.RESULT_CANCELED, Intent())
        super.onBackPressed()
    }

    override fun createFingerprintDialog(): FingerprintDialogFragment {
        val fingerprintDialogFragment = VerifyFingerprintFragment()
        // The fragment reads its title and hint from these arguments.
        fingerprintDialogFragment.arguments = intent.extras
        return fingerprintDialogFragment
    }

    val mode: Mode
        get() {
            // The match ignores case, and the getter falls back to authentication when the extra
            // is missing or unknown; for example "verificationstatechange" yields
            // VerificationForOTP.
            val modeFlag = intent.getStringExtra(EXTRA_MODE)
            for (mode in Mode.values()) {
                if (mode.value.equals(modeFlag, true)) {
                    return mode
                }
            }
            return Mode.VerificationForAuthentication
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        when (mode) {
            // Only authentication mode inflates a layout; OTP mode shows just the dialog, so the
            // lookups in onPostCreate may find nothing.
            Mode.VerificationForAuthentication -> setContentView(R.layout.verify_fingerprint_activity)
            else -> {}
        }

    }

    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)

        when (mode) {
            Mode.VerificationForAuthentication -> {
                // The !! throws if the theme provides no action bar.
                supportActionBar!!.setDisplayHomeAsUpEnabled(false)
                showTitleResource(R.string.applogin_title)
            }
            else -> {}
        }

        // Each view is optional, hence the safe calls; a view that is not found simply gets no
        // listener.
        val loginWithGestureButton = findViewById<ViewGroup>(R.id.loginWithGesture)
        loginWithGestureButton?.setOnClickListener(ClickListener(0, this))
        loginWithGestureButton?.visibility = View.VISIBLE

        val unlockButton = findViewById<View>(R.id.unlockButton) as? Button
        unlockButton?.setOnClickListener(ClickListener(1, this))
        unlockButton?.text = SharedContext.getString(R.string.appfingerprintlogin_button_title)

        val changeDisposer =
                findViewById<ViewGroup>(R.id.changeDisposer)
        changeDisposer?.setOnClickListener(ClickListener(2, this))
        changeDisposer?.visibility = View.VISIBLE

        // This is the same view as unlockButton. This listener replaces the type 1 one, and both
        // retry.
        val unlockButtonCompat = findViewById<AppCompatButton>(R.id.unlockButton)
        unlockButtonCompat?.setOnClickListener(ClickListener(3, this))
    }

    // type 0 switches to gesture unlock, 1 and 3 retry, 2 opens the change dialog
    private class ClickListener(private val type: Int, private val activity: VerifyFingerprintActivity) : View.OnClickListener {

        override fun onClick(view: View?) {
            when (type) {
                0 -> switchToGestureUnlock(activity)
                1 -> retryAuthentication(activity)
                2 -> Session.getInstance().showChangeDialog(activity)
                3 -> retryAuthentication(activity)
            }
        }
    }

    override fun onError(e: Exception?) {
        // A permanently invalidated key, for example after the enrolled fingerprints change,
        // cannot be recovered by retrying, so the session's timeout listener is fired if one is
        // set; any other error just closes the dialog.
        if (e is KeyPermanentlyInvalidatedException) {
            Session.getInstance().timeoutListener?.onTimeout()
        } else {
            dismissFingerprintDialog()
        }
    }

    override fun isAnimationEnabled(): Boolean {
        return false
    }

    /**
     * value is the string stored under EXTRA_MODE and matched by the mode getter.
     */
    enum class Mode(var value: String) {
        VerificationForAuthentication("VerificationAuthentication"),
        VerificationForOTP("VerificationStateChange")
    }
}
