package app.login.fingerprint

import com.lordador.securityapp.R
import com.lordador.securityapp.app.data.api.Errors
import rx.functions.Action1

/** Refreshes the user info when the error is a locked or invalid fingerprint, else shows the error. */
class FingerprintFailureHandler(val presenter: FingerprintLoginPresenter) : Action1<Throwable> {
    override fun call(error: Throwable?) {
        val errors = Errors.getErrors(error as Throwable)
        // Locked and invalid are handled alike: fresh user info decides between gesture login,
        // locked fingerprint and the invalid message.
        if (errors.hasError(Errors.ErrorType.FingerprintLocked))
            FingerprintLoginPresenter.refreshUserInfo(presenter)
        else if (errors.hasError(Errors.ErrorType.InvalidFingerprint))
            FingerprintLoginPresenter.refreshUserInfo(presenter)
        else
            presenter.item?.showError(errors.getLocalizedErrorMessage(R.string.error_undefined_info))
    }
}
