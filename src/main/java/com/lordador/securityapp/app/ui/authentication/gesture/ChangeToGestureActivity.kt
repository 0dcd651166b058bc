/*
 * Runs the screen for switching login to a gesture. onCreate inflates gesture_view and fires the
 * session timeout listener when the token is no longer valid. onPostCreate creates an
 * ActivateGesturePresenter and routes gestureView input to it. When the presenter reports
 * onFinished, the screen hides its status view, returns RESULT_OK and closes with a modal
 * transition.
 */
package com.lordador.securityapp.app.ui.authentication.gesture

import android.app.Activity
import android.os.Bundle
import android.view.View
import app.ui.gesture.presenter.ActivateGesturePresenter
import app.ui.gesture.presenter.ActivateGestureView
import com.lordador.securityapp.R
import com.lordador.securityapp.app.Session
import com.lordador.securityapp.app.components.gesture.BaseGestureActivity

class ChangeToGestureActivity : BaseGestureActivity<ActivateGesturePresenter, ActivateGestureView>(), ActivateGestureView {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.gesture_view)

        // With no timeout listener set, the safe call skips it and the screen stays open.
        if (!Session.instance.hasValidToken()) {
            Session.instance.timeoutListener?.onTimeout()
        }
    }

    override fun overrideEnterAnimation() {
        overridePendingTransition(R.anim.activity_enter_modal, R.anim.activity_exit_modal_parent)
    }

    override fun overrideExitAnimation() {
        overridePendingTransition(R.anim.activity_enter_modal_parent, R.anim.activity_exit_modal)
    }

    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)

        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        showTitleResource(R.string.activategesture_title)
        presenter = ActivateGesturePresenter()
        gestureView.gestureViewListener = presenter
    }

    override fun onFinished() {
        statusView.visibility = View.GONE
        setResult(Activity.RESULT_OK)
        finish()
        // Called right after finish so that the transition applies to closing this screen.
        overridePendingTransition(R.anim.activity_enter_modal, R.anim.activity_exit_modal_parent)
    }
}
