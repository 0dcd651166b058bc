package app.ui.gesture.presenter

import app.ui.gesture.base.GestureView2
import com.lordador.securityapp.app.data.api.Errors

interface GestureLoginView : GestureView2 {
    fun showFingerprintLogin()
    fun onGestureLoginDone()
    /**
     * Receives Errors rather than text; used when push TAN is not activated.
     */
    fun showErrorDialog(errors: Errors)
    fun showGestureLocked()
}
