/*
 * Handles an activation failure in one of two ways. If the errors include a locked user, a
 * deactivated app user or a deactivated disposer, the session is cleared and the view is finished
 * with the activation-reset code and the errors. Every other failure is shown as a localized
 * message. When that message equals the generic undefined text, it is also sent to the server log.
 */
package app.ui.activation.mvp.actions

import app.shared.SharedContext
import com.lordador.securityapp.R
import com.lordador.securityapp.app.Session
import com.lordador.securityapp.app.data.api.Errors
import com.lordador.securityapp.app.ui.activation.mvp.ActivationPresenter
import com.lordador.securityapp.app.utils.ServerLogger
import app.launch.LaunchWorkflow
import rx.functions.Action1

internal class ActivationErrorHandler(private val presenter: ActivationPresenter) : Action1<Throwable> {
    override fun call(throwable: Throwable?) {
        // Throws on null.
        val e = throwable as Throwable
        val errors = Errors.getErrors(e)
        // Any one of these three error types is enough to take the reset branch.
        if (errors.hasError(Errors.ErrorType.UserLocked)
                || errors.hasError(Errors.ErrorType.UserAppDeactivated)
                || errors.hasError(Errors.ErrorType.DisposerDeactivated)) {
            Session.getInstance().clearSession()
            val view = presenter.view
            view?.finishWithResult(LaunchWorkflow.RESULT_CODE_ACTIVATION_RESET, errors)
        } else {
            val errorMsg = errors.getLocalizedErrorMessage(R.string.error_undefined_info)
            // Failures inside the logging are swallowed, so the message below is still shown.
            try {
                // undefined errors are reported to the server
                if (errorMsg == SharedContext.context.getString(R.string.error_undefined_info))
                    ServerLogger.logWithFallback(ServerLogger.Level.Error, ServerLogger.Code.PushSystem, ServerLogger.Message.getString(ServerLogger.Message.AppDeactivationPush, e))
            } catch (e1: Throwable) {
            }

            val view = presenter.view
            view?.showMessage(errorMsg)
        }
    }
}
