package com.lordador.securityapp.app.components

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import com.lordador.securityapp.R

/**
 * An error panel: a title with a message below it. The caller fills both and shows the panel.
 */
class ErrorView : RelativeLayout {

    val titleView: TextView
    val messageView: TextView

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle) {
        View.inflate(context, R.layout.error_view, this)
        titleView = findViewById(R.id.errorTitle)
        messageView = findViewById(R.id.errorSubTitle)
    }
}
