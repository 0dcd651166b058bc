/*
 * Error callback for ChangeGesturePresenter requests. A GestureLocked error ends the session and
 * passes the errors along. An InvalidGesture error and every other error both show the localized
 * error text on the presenter's view, falling back to error_undefined_info. The cast assumes a
 * non-null throwable and throws on null.
 */
package app.ui.gesture.presenter

import com.lordador.securityapp.R
import com.lordador.securityapp.app.Session
import com.lordador.securityapp.app.data.api.Errors
import com.lordador.securityapp.app.ui.authentication.gesture.mvp.ChangeGesturePresenter
import rx.functions.Action1

class ChangeGestureErrorHandler<T>(val presenter: ChangeGesturePresenter) : Action1<Throwable> {
    override fun call(throwable: Throwable?) {

        val errors = Errors.getErrors(throwable as Throwable)

        when {
            errors.hasError(Errors.ErrorType.GestureLocked) -> Session.getInstance().endSession(errors)
            errors.hasError(Errors.ErrorType.InvalidGesture) -> {
                val view = presenter.item
                view?.showMessage(errors.getLocalizedErrorMessage(R.string.error_undefined_info))
            }
            else -> {
                val view = presenter.item
                view?.showMessage(errors.getLocalizedErrorMessage(R.string.error_undefined_info))
            }
        }
    }
}
