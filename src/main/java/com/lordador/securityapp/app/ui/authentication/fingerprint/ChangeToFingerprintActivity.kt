/*
 * Runs the screen that switches sign-in to fingerprint, acting as the FingerprintEnrollView that a
 * FingerprintEnrollPresenter reports back to. The presenter is created in onPostCreate, given this
 * activity as its item in onResume, cleared from it in onPause and released in onDestroy, so
 * presenter callbacks reach the view only while it is resumed. The fingerprint dialog fragment
 * passes readings to the presenter, and the presenter answers through showError, showMessage,
 * showSuccess or onPinChanged. onPinChanged returns RESULT_OK with the launch extras, and dialog
 * failures come in through onError, which shows a dialog whose button closes the activity.
 */
package com.lordador.securityapp.app.ui.authentication.fingerprint

import android.annotation.TargetApi
import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Build
import android.os.Bundle
import app.callback.action.showSimpleDialog
import app.login.fingerprint.FingerprintEnrollPresenter
import app.login.fingerprint.FingerprintEnrollView
import app.shared.SharedContext
import com.lordador.securityapp.R
import com.lordador.securityapp.app.fingerprint.FingerprintHandler
import com.lordador.securityapp.app.ui.base.BaseFingerprintDialogActivity

@TargetApi(Build.VERSION_CODES.M)
open class ChangeToFingerprintActivity : BaseFingerprintDialogActivity(), FingerprintEnrollView {

    /**
     * The string value is what createIntent stores in the intent extra under extraModeKey.
     */
    enum class Mode(var value: String) {
        Default("Default"),
        ConfirmWithPin("ConfirmWithPin")
    }

    companion object {
        /**
         * Built from the canonical class name plus ".mode", so the key ends in
         * "ChangeToFingerprintActivity.mode".
         */
        val extraModeKey = ChangeToFingerprintActivity::class.java.canonicalName.plus(".mode")

        /**
         * ConfirmWithPin opens the PIN subclass and Default opens this class, and both intents
         * carry the mode string.
         */
        fun createIntent(context: Context, mode: Mode) : Intent {
            val intent = when (mode) {
                Mode.Default-> Intent(context, ChangeToFingerprintActivity::class.java)
                Mode.ConfirmWithPin-> Intent(context, ChangeToFingerprintWithPINActivity::class.java)
            }
            intent.putExtra(extraModeKey, mode.value)
            return intent
        }

        /**
         * Held in the companion, so it is shared by every instance, and it is set as the result
         * only by DialogClickListener mode 0.
         */
        var resultCode: Int = 100
    }

    var presenter: FingerprintEnrollPresenter? = null

    /**
     * Mode 0 sets resultCode (100 unless changed) before finishing, mode 1 finishes without a
     * result, and any other mode throws; target must be a ChangeToFingerprintActivity or the cast
     * fails.
     */
    class DialogClickListener(private val mode: Int, private val target: Any) : DialogInterface.OnClickListener {

        override fun onClick(dialog: DialogInterface, which: Int) {
            when (mode) {
                0-> {
                    (target as ChangeToFingerprintActivity).setResult(resultCode)
                    target.finish()
                }
                1-> {
                    (target as ChangeToFingerprintActivity).finish()
                }
                else -> throw NullPointerException()
            }
        }
    }

    /**
     * Pressing the dialog's button finishes the activity.
     */
    override fun showError(message: String) {
        val title = getString(R.string.errorview_title)
        val buttonText = getString(R.string.button_ok_title)
        showSimpleDialog(this, title, message, buttonText,
                DialogInterface.OnClickListener { dialog, which -> finish() },
                true)
    }

    /**
     * Does nothing while no fingerprint dialog is shown.
     */
    override fun showMessage(messageId: Int) {
        fingerprintDialog?.showErrorResource(messageId)
    }

    override fun showSuccess() {
    }

    /**
     * The title and description are written into this activity's own intent, and its extras then
     * become the fragment arguments, so the fragment also receives the mode extra.
     */
    override fun createFingerprintDialog(): FingerprintDialogFragment {
        val overlayDialog = ChangeToFingerprintFragment()
        intent.putExtra(BaseFingerprintDialogActivity.EXTRA_TITLE,
            SharedContext.getString(R.string.fingerprint_activate_title))
        intent.putExtra(BaseFingerprintDialogActivity.EXTRA_DESCRIPTION,
            SharedContext.getString(R.string.fingerprint_activate_hint))
        overlayDialog.arguments = intent.extras
        return overlayDialog
    }

    override fun onDestroy() {
        super.onDestroy()
        presenter?.release()
    }

    override fun onPause() {
        super.onPause()
        presenter?.item = null
    }

    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        // Runs after onCreate, so the subclass layout is already set when the presenter exists.
        presenter = FingerprintEnrollPresenter(FingerprintHandler.getInstance())

    }

    override fun onResume() {
        super.onResume()
        presenter?.item = this
    }

    /**
     * Both branches show the same message; only a decoding failure leaves resultCode for the
     * caller.
     */
    override fun onError(exception: Exception?) {
        if (exception is FingerprintDialogFragment.FingerprintDecodingException) {
            dismissFingerprintDialog()
            showSimpleDialog(this, getString(R.string.errorview_title), SharedContext.getString(R.string.error_fingerprint_missing),
                    getString(R.string.button_ok_title),
                    DialogClickListener(0, this), true)
        } else{
            dismissFingerprintDialog()
            showSimpleDialog(this, getString(R.string.errorview_title), SharedContext.getString(R.string.error_fingerprint_missing),
                    getString(R.string.button_ok_title),
                    DialogClickListener(1, this), true)
        }
    }

    /**
     * The result keeps every launch extra, including the mode, and adds the code only when it is
     * non-null.
     */
    override fun onPinChanged(code: String?) {
        val intent = Intent()
        val extras = getIntent().extras
        if (code != null) {
            extras.putString(VerifyFingerprintActivity.EXTRA_FINGERPRINT_VALUE, code)
        }
        intent.putExtras(extras)
        setResult(Activity.RESULT_OK, intent)
        finish()
        overridePendingTransition(R.anim.activity_enter_modal, R.anim.activity_exit_modal_parent)
    }
}
