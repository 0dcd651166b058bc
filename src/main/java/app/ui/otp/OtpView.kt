/*
 * Callbacks the OTP request presenter drives: progress while waiting, the received OTP, and
 * dialogs.
 */
package app.ui.otp

import app.ui.holder.Bindable
import com.lordador.securityapp.app.data.api.model.PushNotification

interface OtpView : Bindable {

    fun showProgress()

    fun showOtp(pushNotification: PushNotification)

    fun showDialog(title: String, message: String)

}
