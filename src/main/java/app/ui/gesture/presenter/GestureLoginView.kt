/*
 * View contract for gesture login, adding fingerprint login, completion, error dialog and locked
 * screens.
 */
package app.ui.gesture.presenter

import app.ui.gesture.base.BaseGestureView
import com.lordador.securityapp.app.data.api.Errors

interface GestureLoginView : BaseGestureView {
    fun showFingerprintLogin()
    fun onGestureLoginDone()
    fun showErrorDialog(errors: Errors)
    fun showGestureLocked()
}
