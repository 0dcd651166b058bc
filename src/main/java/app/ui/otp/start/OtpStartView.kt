/*
 * Declares the display calls OtpStartPresenter makes on its view: order count and availability,
 * greeting, info text, fingerprint state and errors.
 */
package app.ui.otp.start

import com.lordador.securityapp.app.data.api.Errors
import app.ui.holder.Bindable

interface OtpStartView: Bindable {

    fun showOrderCount(count: Int)

    fun showGreeting(text: String)

    fun showOrderAvailable(available: Boolean)

    fun showInfo(info: String)

    fun showFingerprintState(fingerprintOn: Boolean)

    fun showError(errors: Errors)
}
