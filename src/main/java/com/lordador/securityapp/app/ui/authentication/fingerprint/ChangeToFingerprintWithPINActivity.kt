/*
 * Adds a PIN step in front of enrollment. The fingerprint reading is still stored as the
 * presenter's lastCode by the fragment, but this view's showSuccess only dismisses the dialog,
 * which leaves the PIN form showing. Submitting the form sets presenter.pin and calls
 * enrollFingerprint with that stored code. Errors and progress show up inline in the layout, not
 * in dialogs.
 */
package com.lordador.securityapp.app.ui.authentication.fingerprint

import android.annotation.TargetApi
import android.os.Build
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.TextView
import app.shared.SharedContext
import com.lordador.securityapp.R
import com.lordador.securityapp.app.components.AutofitTextView
import com.lordador.securityapp.app.components.ButtonWithProgressView
import com.lordador.securityapp.app.components.StatusView
import com.lordador.securityapp.app.components.pin.PinInputView
import com.lordador.securityapp.app.utils.AndroidUtils
import kotterknife.bindView

@TargetApi(Build.VERSION_CODES.M)
class ChangeToFingerprintWithPINActivity : ChangeToFingerprintActivity() {

    private val pinInputView: PinInputView by bindView(R.id.pinInputView)
    private val actionButton: ButtonWithProgressView by bindView(R.id.actionButton)
    private val titleTextView: TextView by bindView(R.id.title_textview)
    private val errorTextView: AutofitTextView by bindView(R.id.error_text_view)
    private val statusView: StatusView by bindView(R.id.statusView)

    /**
     * The status view is hidden so the error text takes its place.
     */
    override fun showError(message: String) {
        statusView.visibility = View.GONE
        errorTextView.text = message
        errorTextView.visibility = View.VISIBLE
    }

    override fun showMessage(messageId: Int) {
        statusView.showStatus(messageId, true)
    }

    /**
     * Reached from the fragment after lastCode is stored, so the PIN form then holds the rest of
     * the flow.
     */
    override fun showSuccess() {
        dismissFingerprintDialog()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.change_to_fingerprint_with_pin)
    }

    override fun onPostCreate(savedInstanceState: Bundle?) {
        // The superclass creates the presenter here, so it has to run before the click handler
        // uses presenter.
        super.onPostCreate(savedInstanceState)

        actionButton.setOnClickListener {
            // The loading status shows first; if no fingerprint has been read yet, lastCode is
            // null and the view shows the undefined-info error.
            presenter?.run {
                pin = pinInputView.pinEditText.text.toString()
                item?.showMessage(R.string.loading)
                lastCode?.let {
                    enrollFingerprint(it)
                }?:item?.showError(SharedContext.getString(R.string.error_undefined_info))
            }
        }

        actionButton.setText(R.string.submit_pin)
        actionButton.visibility = View.VISIBLE
        pinInputView.visibility = View.VISIBLE
        titleTextView.text = SharedContext.getString(R.string.pin_input_hint)
        // The button stays off until the text watcher sees a non-empty PIN.
        actionButton.isEnabled = false

        pinInputView.pinEditText.addTextChangedListener(object : TextWatcher{
            override fun afterTextChanged(s: Editable?) {
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            // The check runs on every edit, so clearing the field turns the button off again.
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                actionButton.isEnabled = !(AndroidUtils.isEmpty(pinInputView.pinEditText.text))
            }
        })
    }
}
