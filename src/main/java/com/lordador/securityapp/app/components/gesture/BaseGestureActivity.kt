/*
 * Hosts a gesture-entry screen and implements BaseGestureView so that a presenter of type P can
 * drive it. The gesture_view layout is inflated in onCreate. Then onPostCreate sets up a hidden
 * PIN fallback whose submit button sends the typed PIN to presenter.checkPin. The presenter is
 * attached in every onResume, its item is cleared in every onPause and it is released in
 * onDestroy. While presenter is null, all of these calls are skipped. Messages and errors share
 * one text view and hide the status view, while progress is shown in the status view.
 */
package com.lordador.securityapp.app.components.gesture

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.TextView
import app.ui.gesture.base.BaseGesturePresenter
import app.ui.gesture.base.BaseGestureView
import com.lordador.securityapp.R
import com.lordador.securityapp.app.components.AutofitTextView
import com.lordador.securityapp.app.components.ButtonWithProgressView
import com.lordador.securityapp.app.components.StatusView
import com.lordador.securityapp.app.components.base.BaseActivityWithToolbar
import com.lordador.securityapp.app.components.pin.PinInputView
import com.lordador.securityapp.app.utils.AndroidUtils
import kotterknife.bindView

open class BaseGestureActivity<P : BaseGesturePresenter<PV>, PV : BaseGestureView> : BaseActivityWithToolbar(),
        BaseGestureView {

    protected val gestureChangedSuccessView: View by bindView(R.id.gestureSuccessView)
    private val pinInputView: PinInputView by bindView(R.id.pinInputView)
    private val actionButton: ButtonWithProgressView by bindView(R.id.actionButton)
    val gestureView: GestureView by bindView(R.id.gesture_view)
    val titleTextView: TextView by bindView(R.id.title_textview)
    private val errorTextView: AutofitTextView by bindView(R.id.error_text_view)

    val statusView: StatusView by bindView(R.id.statusView)

    /**
     * Left null here, and every use goes through a safe call, so nothing reaches a presenter until
     * one is assigned.
     */
    protected var presenter: P? = null

    override fun showMessage(message: String) {
        statusView.visibility = View.GONE
        errorTextView.setText(message)
        errorTextView.visibility = View.VISIBLE
    }

    override fun showProgress(resId: Int) = statusView.showStatus(resId, true)
    override fun showErrorResource(id: Int) {
        statusView.visibility = View.GONE
        errorTextView.setText(id)
        errorTextView.visibility = View.VISIBLE
    }

    override fun showPinInput() {
        titleTextView.visibility = View.GONE
        gestureView.visibility = View.GONE
        actionButton.visibility = View.VISIBLE
        pinInputView.visibility = View.VISIBLE
    }

    override fun hideProgress() {
        // INVISIBLE rather than GONE keeps the error line's space, so the layout does not jump
        // when a message appears later.
        errorTextView.setText("")
        errorTextView.visibility = View.INVISIBLE
    }

    override fun setInputEnabled(inputEnabled: Boolean) {
        // True schedules a delayed gesture reset after 1000 ms, while false re-enables input and
        // clears the pattern at once.
        gestureView.updateInputState(inputEnabled)
    }

    override fun showInfoText() {
        titleTextView.text = presenter?.getInfoText()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.gesture_view)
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
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        pinInputView.visibility = View.GONE
        // The PIN is read when the button is pressed, not when the listener is set up.
        actionButton.setOnClickListener { presenter?.checkPin(pinInputView.pinEditText.text.toString()) }
        actionButton.setText(R.string.submit_pin)
        actionButton.visibility = View.GONE
        // The button stays disabled until the watcher below sees non-empty text.
        actionButton.isEnabled = false

        pinInputView.pinEditText.addTextChangedListener(object : TextWatcher {

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                actionButton.isEnabled = !AndroidUtils.isEmpty(pinInputView.pinEditText.text)
            }

            override fun afterTextChanged(s: Editable?) {

            }
        })
    }

    override fun onResume() {
        super.onResume()
        // This relies on the concrete subclass implementing PV. The cast is unchecked because PV
        // is erased. The view is handed to the presenter again on every resume.
        presenter?.set(this as PV)
    }

    override fun showSuccess() {
        statusView.visibility = View.GONE
    }
}
