/*
 * Shows any activation error as a localized message on the presenter's view. Nothing is shown
 * while the presenter has no view, and neither the step nor the retry state is touched.
 */
package app.ui.activation.mvp.actions

import com.lordador.securityapp.R
import com.lordador.securityapp.app.data.api.Errors
import com.lordador.securityapp.app.ui.activation.mvp.ActivationPresenter
import rx.functions.Action1

internal class ErrorMessageHandler(private val presenter: ActivationPresenter) : Action1<Throwable> {
    override fun call(e: Throwable?) {
        // Throws on null input; unknown errors show the generic undefined
        // message.
        val errors = Errors.getErrors(e as Throwable)
        val view = presenter.view
        view?.showMessage(errors.getLocalizedErrorMessage(R.string.error_undefined_info))
    }
}
