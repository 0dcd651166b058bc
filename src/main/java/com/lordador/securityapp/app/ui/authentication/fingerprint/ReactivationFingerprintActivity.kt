/*
 * Shows a gesture view under the fingerprint-init-failed message, with a fingerprint dialog
 * supplied to the base class as an alternative. A GesturePresenter built in onPostCreate drives
 * the gesture view and calls back through the ReactivationGestureView methods. The presenter is
 * attached as item only while the activity is resumed, and it is released in onDestroy. Saving a
 * gesture finishes with RESULT_OK and the intent's extras, while back finishes with
 * RESULT_CANCELED.
 */
package com.lordador.securityapp.app.ui.authentication.fingerprint

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView

import com.lordador.securityapp.R
import com.lordador.securityapp.app.Session
import com.lordador.securityapp.app.components.AutofitTextView
import com.lordador.securityapp.app.components.StatusView
import com.lordador.securityapp.app.components.gesture.GestureView
import com.lordador.securityapp.app.data.api.Errors
import com.lordador.securityapp.app.fingerprint.FingerprintHandler
import com.lordador.securityapp.app.ui.base.BaseFingerprintDialogActivity

import app.launch.LaunchWorkflow
import app.shared.SharedContext
import app.login.fingerprint.GesturePresenter
import app.login.fingerprint.ReactivationGestureView
import kotterknife.bindView

open class ReactivationFingerprintActivity : BaseFingerprintDialogActivity(), ReactivationGestureView {
    internal val gestureView: GestureView by bindView(R.id.gesture_view)
    internal val titleTextView: TextView by bindView(R.id.title_textview)
    internal val errorTextView: AutofitTextView by bindView(R.id.error_text_view)
    internal val statusView: StatusView by bindView(R.id.statusView)
    /**
     * Created in onPostCreate and read by ReactivationFingerprintFragment to hand over the
     * fingerprint value; it is null before that.
     */
    var gestureListener: GesturePresenter? = null

    override fun showPushTan() {
        statusView.visibility = View.GONE
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.gesture_view)
    }

    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)

        // Requires a theme with an action bar, or this throws.
        with(supportActionBar!!) {
            setDisplayHomeAsUpEnabled(false)
        }

        showTitleResource(R.string.applogin_title)

        GesturePresenter(FingerprintHandler.getInstance()).apply {
            gestureListener = this
            gestureView.gestureViewListener = this
        }
        gestureView.visibility = View.VISIBLE

        titleTextView.text = SharedContext.getString(R.string.fingerprint_init_failed)
    }


    override fun onGestureSaved() {
        // Returns the extras this activity was started with, plus any title and description that
        // createFingerprintDialog put on its intent.
        val intent = Intent().apply { putExtras(this@ReactivationFingerprintActivity.intent.extras) }
        setResult(RESULT_OK, intent)
        finish()
        overridePendingTransition(R.anim.activity_enter_modal, R.anim.activity_exit_modal_parent)
    }

    override fun showMessage(messageRes: Int) {
        statusView.showStatus(messageRes, false)
    }

    override fun showFallback() {
        // Dismisses the fingerprint dialog and leaves the gesture view showing.
        dismissFingerprintDialog()
        gestureView.visibility = View.VISIBLE
    }

    override fun showLocked(errors: Errors) {
        Session.instance.endSession(errors)
    }

    override fun showError(message: String?) {
        statusView.visibility = View.GONE
        errorTextView.text = message
        errorTextView.visibility = View.VISIBLE
    }

    override fun hideProgress() {
        errorTextView.text = ""
        errorTextView.visibility = View.GONE
    }

    override fun onResume() {
        super.onResume()
        // The presenter calls back into this activity only while it is resumed; onPause detaches
        // it again.
        gestureListener?.item = this
    }

    override fun onPause() {
        super.onPause()
        gestureListener?.item = null
    }

    override fun onDestroy() {
        super.onDestroy()
        gestureListener?.release()
    }

    override fun onBackPressed() {
        // Back returns RESULT_CANCELED, so the caller can tell it apart from a
        // saved gesture.
        setResult(Activity.RESULT_CANCELED, Intent())
        super.onBackPressed()
    }

    override fun createFingerprintDialog(): FingerprintDialogFragment {
        val fragment = ReactivationFingerprintFragment()
        // Title and description are put on this activity's intent, and its whole extras bundle
        // becomes the fragment's arguments, which ReactivationFingerprintFragment reads in
        // getTitle and getDescription.
        intent.putExtra(EXTRA_TITLE, SharedContext.getString(R.string.fingerprint_unlock_title))
        intent.putExtra(EXTRA_DESCRIPTION, SharedContext.getString(R.string.fingerprint_unlock_hint))
        fragment.arguments = intent.extras
        return fragment
    }
}
