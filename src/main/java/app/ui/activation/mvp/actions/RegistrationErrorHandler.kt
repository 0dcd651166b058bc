/*
 * Handles registration failures. If the user is already registered on another device, the view is
 * finished with the already-activated code and the errors. Every other failure is shown as a
 * localized message, with the generic undefined text as fallback.
 */
package app.ui.activation.mvp.actions

import com.lordador.securityapp.R
import com.lordador.securityapp.app.data.api.Errors
import com.lordador.securityapp.app.ui.activation.mvp.ActivationPresenter
import app.launch.LaunchWorkflow
import rx.functions.Action1

internal class RegistrationErrorHandler(private val presenter: ActivationPresenter) : Action1<Throwable> {
    override fun call(throwable: Throwable?) {
        val e = throwable as Throwable
        val errors = Errors.getErrors(e)
        if (errors.hasError(Errors.ErrorType.UserAlreadyRegisteredOnAnotherDevice)) {
            val view = presenter.view
            view?.finishWithResult(LaunchWorkflow.RESULT_CODE_ALREADY_ACTIVATED, errors)
        } else {
            val errorMsg = errors.getLocalizedErrorMessage(R.string.error_undefined_info)
            val view = presenter.view
            view?.showMessage(errorMsg)
        }
    }
}
