/*
 * Runs the gesture login screen, where a GestureLoginPresenter handles the drawn gesture and
 * reports back through view callbacks. Success returns RESULT_OK, and a locked gesture returns
 * LaunchWorkflow.RESULT_CODE_GESTURE_LOCKED. An error ends the session, and fingerprint login
 * opens VerifyFingerprintActivity with request 111, whose RESULT_OK counts as a successful login.
 * Back is ignored and there is no up arrow, so the screen only closes through these outcomes.
 */
package com.lordador.securityapp.app.ui.authentication.gesture

import android.app.Activity
import android.app.ActivityOptions
import android.content.Intent
import android.os.Bundle
import android.support.v4.app.ActivityCompat
import android.view.View
import android.view.ViewGroup
import app.launch.LaunchWorkflow
import app.ui.gesture.presenter.GestureLoginPresenter
import app.ui.gesture.presenter.GestureLoginView
import com.lordador.securityapp.R
import com.lordador.securityapp.app.Session
import com.lordador.securityapp.app.components.gesture.BaseGestureActivity
import com.lordador.securityapp.app.data.api.Errors
import com.lordador.securityapp.app.ui.authentication.fingerprint.VerifyFingerprintActivity

class VerifyGestureActivity : BaseGestureActivity<GestureLoginPresenter, GestureLoginView>(), GestureLoginView {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.gesture_view)

        // The token is checked only when the screen is restored from saved state; a fresh launch
        // never triggers the timeout here.
        if (savedInstanceState != null && !Session.instance.hasValidToken()) {
            Session.instance.timeoutListener?.onTimeout()
        }
    }

    override fun isAnimationEnabled(): Boolean {
        return false
    }

    /**
     * An empty body keeps the back key from closing the login screen.
     */
    override fun onBackPressed() {
        // do nothing
    }

    override fun showGestureLocked() {
        // A locked gesture is reported to the caller as the result code
        // LaunchWorkflow.RESULT_CODE_GESTURE_LOCKED, not RESULT_OK.
        setResult(LaunchWorkflow.RESULT_CODE_GESTURE_LOCKED)
        finish()
        overridePendingTransition(R.anim.activity_enter_modal, R.anim.activity_exit_modal_parent)
    }

    override fun showFingerprintLogin() {
        val intent = VerifyFingerprintActivity.createIntent(this, VerifyFingerprintActivity.Mode.VerificationForAuthentication)
        val options = ActivityOptions.makeCustomAnimation(this, R.anim.activity_enter_modal, R.anim.activity_exit_modal_parent)
        // If VerifyFingerprintActivity is already in the task, the screens above it are cleared
        // and that instance receives the intent instead of a new one.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP)
        // Request code 111 must match the check in onActivityResult.
        ActivityCompat.startActivityForResult(this, intent, 111, options.toBundle())
    }

    override fun onGestureLoginDone() {
        setResult(Activity.RESULT_OK)
        finish()
        overridePendingTransition(R.anim.activity_enter_modal, R.anim.activity_exit_modal_parent)
    }

    override fun showProgress(strRes: Int) {
        statusView.showStatus(strRes, false)
    }

    override fun showErrorDialog(errors: Errors) {
        Session.instance.endSession(errors)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any other result, such as a cancelled fingerprint screen, leaves this screen open for
        // gesture input.
        if (requestCode == 111 && resultCode == Activity.RESULT_OK) {
            onGestureLoginDone()
        }
    }

    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)

        supportActionBar!!.setDisplayHomeAsUpEnabled(false)

        showTitleResource(R.string.applogin_title)
        titleTextView.setText(R.string.appgesturelogin_info)

        presenter = GestureLoginPresenter()
        // setupMode is only set when the extra is present, so without it the presenter keeps its
        // own default.
        if (intent.hasExtra(resetFingerprintExtra)) {
            presenter!!.setupMode = intent.getBooleanExtra(resetFingerprintExtra, false)
        }
        gestureView.gestureViewListener = presenter

        val changeDisposer = findViewById<ViewGroup>(R.id.changeDisposer)
        changeDisposer.setOnClickListener {
            // Tapping the panel opens the session's change dialog.
            Session.instance.showChangeDialog(this)
        }
        changeDisposer.visibility = View.VISIBLE
    }

    companion object {
        /**
         * The key is built from the canonical class name, which makes it distinct from extras
         * defined by other classes.
         */
        val resetFingerprintExtra = VerifyGestureActivity::class.java.canonicalName + ".resetFingerprint"
    }
}
