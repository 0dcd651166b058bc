/*
 * Fingerprint dialog that sends a captured fingerprint value to the authentication service and
 * turns the outcome into an activity result for VerifyFingerprintActivity. A
 * FingerprintLoginPresenter is created once the view exists. onResume attaches this fragment as
 * the presenter's item and onPause detaches it, and onDestroy releases the presenter. The network
 * call runs on an IO thread and is observed on the main thread, with success handled by
 * MessageCallback and failure by FingerprintFailureHandler. The lock, success and gesture-fallback
 * outcomes either finish the host with a result code or start the gesture screen.
 */
package com.lordador.securityapp.app.ui.authentication.fingerprint

import android.app.Activity
import android.app.ActivityOptions
import android.content.Intent
import android.os.Bundle
import android.view.View
import app.launch.LaunchWorkflow
import app.login.fingerprint.FingerprintFailureHandler
import app.login.fingerprint.FingerprintLoginPresenter
import app.login.fingerprint.FingerprintLoginView
import app.login.fingerprint.MessageCallback
import com.lordador.securityapp.R
import com.lordador.securityapp.app.Session
import com.lordador.securityapp.app.data.api.AuthenticationService
import com.lordador.securityapp.app.data.api.Errors
import com.lordador.securityapp.app.data.api.ServiceFactory
import com.lordador.securityapp.app.ui.authentication.gesture.VerifyGestureActivity
import com.lordador.securityapp.app.ui.base.BaseFingerprintDialogActivity
import app.shared.SharedContext
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

class VerifyFingerprintFragment : FingerprintDialogFragment(), FingerprintLoginView {

    override fun getDescription(): String {
        // Arguments come from the host's launch extras; the !! throws if none were set, and a
        // missing key gives an empty string.
        return arguments!!.getString(BaseFingerprintDialogActivity.EXTRA_DESCRIPTION, "")
    }

    override fun getTitle(): String {
        return arguments!!.getString(BaseFingerprintDialogActivity.EXTRA_TITLE, "")
    }

    override fun showError(message: String) {
        super.showError(message)
    }

    override fun showFingerprintLocked() {
        activity?.setResult(LaunchWorkflow.RESULT_CODE_FINGERPRINT_LOCKED)
        activity?.finish()
        // The transition override follows finish, which is where Android applies it to the closing
        // animation.
        activity?.overridePendingTransition(R.anim.activity_enter_modal, R.anim.activity_exit_modal_parent)
    }

    override fun showGestureLogin() {
        val intent = Intent(activity, VerifyGestureActivity::class.java)
        // These flags bring an existing VerifyGestureActivity to the front and clear the
        // activities above it instead of stacking a new one; this activity is not finished here.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP)
        val option = ActivityOptions.makeCustomAnimation(activity, R.anim.activity_enter_modal,
                R.anim.activity_exit_modal_parent)
        activity?.startActivity(intent, option.toBundle())
    }

    override fun onFingerprintValidated(fingerprintValue: String?) {
        showSuccess()
        // showSuccess runs first, but the result is only set while the fragment is still attached
        // to an activity.
        if (activity == null)
            return
        val returnIntent = Intent()
        // The result carries the original launch extras, so the caller gets its mode back. The
        // value is added only when both the value and the extras are non-null.
        val bundle = activity?.intent?.extras
        if (fingerprintValue != null && bundle != null) {
            bundle.putString(VerifyFingerprintActivity.EXTRA_FINGERPRINT_VALUE, fingerprintValue)
        }
        returnIntent.putExtras(bundle)
        activity?.setResult(Activity.RESULT_OK, returnIntent)
        activity?.finish()
        activity?.overridePendingTransition(R.anim.activity_enter_modal, R.anim.activity_exit_modal_parent)
    }

    override fun showLocked(errors: Errors) {
        Session.getInstance().endSession(errors)
    }

    override fun showLoadingMessage(messageId: Int) {
        // The loading text reuses the error text area.
        showErrorResource(messageId)
    }

    override fun onCleanup() {
    }

    private var presenter: FingerprintLoginPresenter? = null

    override fun onFingerprintValue(fingerprintValue: String) {
        // Nothing is sent if the presenter does not exist yet, before onViewCreated; the loading
        // message is skipped while paused because item is null.
        presenter?.let {
            it.item?.showLoadingMessage(R.string.loading)

            val params = AuthenticationService.FingerprintRequest(fingerprintValue)
            val callback = MessageCallback(presenter = it, fingerprintValue = fingerprintValue)
            // The request is tracked in the presenter's subscription rather than by the fragment
            // itself.
            SharedContext.addSubscription(it.subscription, ServiceFactory.getServiceFactory().authenticationService.validateFingerprint(params)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(callback, FingerprintFailureHandler(it)))
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        presenter?.release()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onPause() {
        super.onPause()
        // Clearing item on pause means item-based calls, such as the loading message, are skipped
        // until onResume sets it again.
        presenter?.item = null
    }

    override fun onResume() {
        super.onResume()
        presenter?.item = this
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        presenter = FingerprintLoginPresenter()
    }
}
