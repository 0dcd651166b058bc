/*
 * Picks the follow-up screen for fingerprint login from freshly fetched user info.
 */
package app.login.fingerprint

import com.lordador.securityapp.app.data.api.Errors
import com.lordador.securityapp.app.data.api.model.UserInfo
import com.lordador.securityapp.app.data.api.model.UserInfo.AuthenticationMode
import com.lordador.securityapp.app.data.api.model.UserInfo.LoginVariantStatusCode
import rx.functions.Action1

class FingerprintStatusChecker(val presenter: FingerprintLoginPresenter) : Action1<Any?> {
    override fun call(result: Any?) {
        // Throws ClassCastException if the stream emits anything other than UserInfo.
        val userInfo = result as UserInfo
        // This check comes first, so missing pushTAN activation shows the app as locked whatever
        // the gesture or fingerprint status.
        if (!userInfo.isPushTANActivated()) {
            val errors = Errors.getErrors(Errors.ErrorType.AppLocked)
            presenter.item?.showLocked(errors)
        } else {
            // Gesture login is offered only when gesture is the current mode and a gesture is set;
            // any state other than a locked fingerprint is reported as an invalid fingerprint.
            if (userInfo.getAuthenticationMode() === AuthenticationMode.Gesture && userInfo.getGestureStatus().isSet)
                presenter.item?.showGestureLogin()
            else if (userInfo.getFingerprintStatus() === LoginVariantStatusCode.Locked)
                presenter.item?.showFingerprintLocked()
            else
                presenter.item?.showError(Errors.Error(Errors.ErrorType.InvalidFingerprint).localizedString)
        }
    }
}
