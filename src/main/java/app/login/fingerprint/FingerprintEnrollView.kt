/*
 * Screen contract the enrollment presenter drives with loading messages, errors and the new code.
 */
package app.login.fingerprint

import app.ui.holder.Bindable

interface FingerprintEnrollView : Bindable {
    fun showSuccess()
    fun onPinChanged(pin: String?)
    fun showMessage(messageId: Int)
    fun showError(message: String)
}
