package app.ui.gesture

import com.lordador.securityapp.app.components.gesture.GestureView

/**
 * Clears the gesture before re-enabling input, so no new input lands on the old state.
 */
internal class GestureResetRunnable(gestureView: GestureView) : Runnable {
    private val gestureView = gestureView

    override fun run() {
        gestureView.gestureComponent.reset()
        gestureView.gestureComponent.isInputEnabled = true
    }
}
