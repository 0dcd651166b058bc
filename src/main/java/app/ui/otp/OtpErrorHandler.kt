/*
 * Shows an OTP request failure as a dialog on the presenter's view, or nothing if no view is
 * bound.
 */
package app.ui.otp

import app.shared.SharedContext
import com.lordador.securityapp.R
import com.lordador.securityapp.app.data.api.Errors
import rx.functions.Action1

class OtpErrorHandler(val presenter: OtpRequestPresenter) : Action1<Throwable> {
    override fun call(error: Throwable) {
        val errors = Errors.getErrors(error)
        // A deactivated disposer gets its own title and message; every other error gets the
        // generic title and the message that getLocalizedErrorMessage returns when given
        // error_undefined_info.
        if (errors.hasError(Errors.ErrorType.DisposerDeactivated)) {
            presenter.item
                ?.showDialog(
                    SharedContext.getString(R.string.otp_request_errordeactivated_title),
                    SharedContext.getString(R.string.otp_request_errordeactivated_message)
                )
        } else {
            presenter.item
                ?.showDialog(
                    SharedContext.getString(R.string.generic_error_title),
                    errors.getLocalizedErrorMessage(R.string.error_undefined_info)
                )
        }
    }
}
