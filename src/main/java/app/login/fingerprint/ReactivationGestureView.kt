/*
 * Screen contract the gesture presenter drives for reactivation: loading, success, lock, errors
 * and pushTAN.
 */
package app.login.fingerprint

import app.ui.holder.Bindable
import com.lordador.securityapp.app.data.api.Errors

interface ReactivationGestureView : Bindable {
    fun showPushTan()
    fun onGestureSaved()
    fun showLocked(errors: Errors)
    fun showError(message: String?)
    fun showFallback()
    fun showMessage(messageRes: Int)
    fun hideProgress()
}
