/*
 * Screen contract for fingerprint login outcomes: validation, loading, errors, app or fingerprint
 * lock, and a gesture fallback.
 */
package app.login.fingerprint

import app.ui.holder.Bindable
import com.lordador.securityapp.app.data.api.Errors

interface FingerprintLoginView : Bindable {
    fun showGestureLogin()
    fun showLoadingMessage(messageId: Int)
    fun onFingerprintValidated(fingerprintValue: String?)
    fun showError(message: String)
    fun showLocked(errors: Errors)
    fun showFingerprintLocked()
}
