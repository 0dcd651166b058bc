/*
 * On failure, moves the presenter back to the Gesture step, shows the localized error with the
 * generic text as fallback, and re-enables retry. A null throwable makes the cast throw before any
 * message is shown.
 */
package app.ui.activation.mvp.actions

import com.lordador.securityapp.R
import com.lordador.securityapp.app.data.api.Errors
import com.lordador.securityapp.app.ui.activation.mvp.ActivationPresenter
import rx.functions.Action1

internal class GestureErrorHandler(private val presenter: ActivationPresenter) : Action1<Throwable> {
    override fun call(e: Throwable?) {
        presenter.step = ActivationPresenter.Step.Gesture
        val errors = Errors.getErrors(e as Throwable)
        var view = presenter.view
        view?.showMessage(errors.getLocalizedErrorMessage(R.string.error_undefined_info))
        view = presenter.view
        view?.setRetryEnabled(true)
    }
}
