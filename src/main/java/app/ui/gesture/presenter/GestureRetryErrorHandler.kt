/*
 * Error callback of the setup flow, with the same branching as the plain login handler. Both a
 * locked gesture and an invalid gesture reload user info, so the next screen follows the server
 * state. Any other error shows its localized text, falling back to error_undefined_info. The cast
 * assumes a non-null throwable.
 */
package app.ui.gesture.presenter

import com.lordador.securityapp.R
import com.lordador.securityapp.app.data.api.Errors
import rx.functions.Action1

class GestureRetryErrorHandler<T>(val presenter: GestureLoginPresenter) : Action1<Throwable> {
    override fun call(t: Throwable?) {

                val errors = Errors.getErrors(t as Throwable)

                when {
                    errors.hasError(Errors.ErrorType.GestureLocked) -> {
                        GestureLoginPresenter.reloadUserInfo(presenter)
                    }
                    errors.hasError(Errors.ErrorType.InvalidGesture) -> {
                        GestureLoginPresenter.reloadUserInfo(presenter)
                    }
                    else -> {
                        val view = presenter.item
                        view?.showMessage(errors.getLocalizedErrorMessage(R.string.error_undefined_info))
                    }
                }
    }
}
