/*
 * Runs the screen for changing an existing gesture. After the base setup it shows an up arrow and
 * title, creates a ChangeGesturePresenter and makes it the listener of gestureView, so drawn
 * gestures go to the presenter. When the presenter calls showSetupScreen, a success panel with an
 * OK button appears, and pressing it returns RESULT_OK.
 */
package com.lordador.securityapp.app.ui.authentication.gesture

import android.app.Activity
import android.os.Bundle
import android.view.View
import app.ui.gesture.presenter.ChangeGestureView
import com.lordador.securityapp.R
import com.lordador.securityapp.app.components.ButtonWithProgressView
import com.lordador.securityapp.app.components.gesture.BaseGestureActivity
import com.lordador.securityapp.app.ui.authentication.gesture.mvp.ChangeGesturePresenter

class ChangeGestureActivity : BaseGestureActivity<ChangeGesturePresenter, ChangeGestureView>(), ChangeGestureView {

    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)

        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        showTitleResource(R.string.changegesture_title)
        presenter = ChangeGesturePresenter()
        gestureView.gestureViewListener = presenter
    }

    override fun showSetupScreen() {
        gestureChangedSuccessView.visibility = View.VISIBLE
        val button = gestureChangedSuccessView.findViewById<ButtonWithProgressView>(R.id.button)
        button.setText(R.string.button_ok_title)
        button.setOnClickListener {
            setResult(Activity.RESULT_OK)
            finish()
        }
        // Up navigation is removed once the change has succeeded, so the screen closes through the
        // OK button.
        supportActionBar?.setDisplayHomeAsUpEnabled(false)
        supportActionBar?.setHomeButtonEnabled(false)
    }

}
