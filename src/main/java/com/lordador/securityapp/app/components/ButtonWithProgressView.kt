package com.lordador.securityapp.app.components

import android.content.Context
import android.support.v7.widget.AppCompatButton
import android.util.AttributeSet

/**
 * The app's action button. Its callers use only what a button has (text from a string resource,
 * click listener, enabled state, visibility), so it is a plain AppCompat button.
 */
class ButtonWithProgressView : AppCompatButton {

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle)
}
