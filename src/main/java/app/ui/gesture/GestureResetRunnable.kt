/*
 * Runnable that clears the view's gesture component and then re-enables input on it, in that
 * order.
 */
package app.ui.gesture

import com.lordador.securityapp.app.components.gesture.GestureView

internal class GestureResetRunnable(private val gestureView: GestureView) : Runnable {
    override fun run() {
        gestureView.gestureComponent.reset()
        gestureView.gestureComponent.isInputEnabled = true
    }
}
