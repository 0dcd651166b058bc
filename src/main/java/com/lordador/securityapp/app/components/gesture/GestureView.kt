/*
 * Wraps a GestureComponent inflated from gesture_component_view and turns its pattern callbacks
 * into StatusCallback events. A finished pattern locks input and is reported as a string plus its
 * cell count. Starting or resetting a pattern reports a cleared gesture. updateInputState either
 * posts a reset task after a delay or re-enables input and clears the pattern at once. The view
 * listens to the component only while it is attached to a window.
 */
package com.lordador.securityapp.app.components.gesture

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import app.ui.gesture.GestureResetRunnable
import app.ui.gesture.StatusCallback
import app.shared.SharedContext
import com.lordador.securityapp.R
import com.lordador.securityapp.app.ui.authentication.gesture.base.GestureComponent
import kotterknife.bindView

class GestureView : FrameLayout, GestureComponent.OnPatternListener {

    internal val gestureComponent: GestureComponent by bindView(R.id.view)

    /**
     * Delay in milliseconds before resetRunnable runs, used only by updateInputState(true).
     */
    private val delayMillis = 1000

    var gestureViewListener: StatusCallback? = null

    constructor(context: Context) : super(context) {
        View.inflate(context, R.layout.gesture_component_view, this)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        View.inflate(context, R.layout.gesture_component_view, this)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle) {
        View.inflate(context, R.layout.gesture_component_view, this)
    }

    override fun onPatternChanged(pattern: List<GestureComponent.Cell>?) {
    }

    override fun onPatternStart() {
        // A new pattern clears the message of the last one; only a finished pattern is reported.
        gestureViewListener?.onGestureCleared()
    }

    override fun onPatternDetected(pattern: List<GestureComponent.Cell>?) {
        // Input stays locked until something re-enables it, such as updateInputState(false).
        gestureComponent.setInputEnabled(false)
        // A null pattern is reported with a count of 0.
        gestureViewListener?.onGestureDrawn(SharedContext.patternToString(pattern), pattern?.size ?: 0)
    }

    override fun onPatternReset() {
        gestureViewListener?.onGestureCleared()
        // Cancels a pending delayed reset so that it cannot run after the pattern has already been
        // reset.
        gestureComponent.removeCallbacks(resetRunnable)
        gestureComponent.setDisplayMode(GestureComponent.DisplayMode.Correct)
    }

    private val resetRunnable = GestureResetRunnable(this)

    fun updateInputState(afterDelay: Boolean) {
        if (afterDelay) {
            // Removing first keeps at most one reset pending, so repeated calls restart the
            // one-second wait instead of stacking.
            gestureComponent.removeCallbacks(resetRunnable)
            gestureComponent.postDelayed(resetRunnable, delayMillis.toLong())
        } else {
            gestureComponent.setInputEnabled(true)
            gestureComponent.clearPattern()
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        gestureComponent.setOnPatternListener(this)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Unregistering on detach stops the component from calling back into a view that is no
        // longer in a window.
        gestureComponent.setOnPatternListener(null)
    }
}
