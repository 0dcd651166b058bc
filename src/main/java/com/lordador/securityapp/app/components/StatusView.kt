package com.lordador.securityapp.app.components

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import com.lordador.securityapp.R

/**
 * A status line: a message, with a spinning progress indicator in front of it while work is
 * going on.
 */
class StatusView : LinearLayout {

    private val activityIndicator: ProgressBar
    private val statusTextView: TextView

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle) {
        View.inflate(context, R.layout.status_view, this)
        activityIndicator = findViewById(R.id.statusActivityIndicator)
        statusTextView = findViewById(R.id.statusTextView)
    }

    /**
     * Shows this view with the message [messageId] (a string resource); the progress indicator is
     * shown only when [showProgress] is true.
     */
    fun showStatus(messageId: Int, showProgress: Boolean) {
        statusTextView.setText(messageId)
        activityIndicator.visibility = if (showProgress) View.VISIBLE else View.GONE
        visibility = View.VISIBLE
    }
}
