/*
 * Error callback for the user info reload: any error shows its localized text on the view, falling
 * back to error_undefined_info.
 */
package app.ui.gesture.presenter

import com.lordador.securityapp.R
import com.lordador.securityapp.app.data.api.Errors
import rx.functions.Action1

class LoginErrorHandler<T>(val presenter: GestureLoginPresenter) : Action1<Throwable> {
    override fun call(t: Throwable?) {
                val errors = Errors.getErrors(t as Throwable)
                val view = presenter.item
                view?.showMessage(errors.getLocalizedErrorMessage(R.string.error_undefined_info))
    }
}
