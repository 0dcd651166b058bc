/*
 * Turns a failed request's throwable into Errors and shows its localized message on the bound
 * login view, if any.
 */
package app.login.fingerprint

import com.lordador.securityapp.R
import com.lordador.securityapp.app.data.api.Errors
import rx.functions.Action1

class FingerprintErrorHandler(val presenter: FingerprintLoginPresenter) : Action1<Throwable> {
    override fun call(error: Throwable?) {
        val errors = Errors.getErrors(error as Throwable)
        presenter.item?.showError(errors.getLocalizedErrorMessage(R.string.error_undefined_info))
    }
}
