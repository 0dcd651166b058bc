/*
 * Compound LinearLayout that inflates the PIN input layout into itself and hooks the
 * password-forgotten row to a ForgotPasswordClickListener.
 */
package com.lordador.securityapp.app.components.pin

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.LinearLayout
import app.ui.pin.ForgotPasswordClickListener
import com.lordador.securityapp.R
import kotterknife.bindView

class PinInputView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) :
    LinearLayout(context, attrs, defStyle) {

    /**
     * Looked up lazily on first access, after init has inflated the layout that holds this id.
     */
    val pinEditText by bindView<EditText>(R.id.pinEditText)

    init {
        View.inflate(context, R.layout.pin_input, this)
        findViewById<ViewGroup>(R.id.activation_password_forgotten).setOnClickListener(ForgotPasswordClickListener(this))
    }
}
