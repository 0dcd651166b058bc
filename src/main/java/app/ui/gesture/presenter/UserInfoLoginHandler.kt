package app.ui.gesture.presenter

import com.lordador.securityapp.app.Session
import com.lordador.securityapp.app.data.api.Errors
import com.lordador.securityapp.app.data.api.model.UserInfo
import rx.functions.Action1

class UserInfoLoginHandler<T>(val presenter: GestureLoginPresenter) : Action1<Any?> {
    override fun call(t: Any?) {
                val userInfo = t as UserInfo?
                val session = Session.getInstance()

                // Only a non-null result replaces the session user info.
                if (userInfo != null) {
                    session.userInfo = userInfo
                }

                when {
                    // Checks run in order: push TAN not activated wins over fingerprint login
                    // (unless the gesture is to replace the fingerprint), which wins over a locked
                    // gesture. Any other state shows an invalid-gesture message.
                    userInfo!!.isPushTANActivated().not() -> {
                        val view = presenter.item
                        view?.showErrorDialog(Errors.getErrors(Errors.ErrorType.AppLocked))
                    }
                    !presenter.setupMode && userInfo.getAuthenticationMode() == UserInfo.AuthenticationMode.FingerPrint && userInfo.getFingerprintStatus().isSet -> {
                        val view = presenter.item
                        view?.showFingerprintLogin()
                    }
                    userInfo.getGestureStatus() == UserInfo.LoginVariantStatusCode.Locked -> {
                        val view = presenter.item
                        view?.showGestureLocked()
                    }
                    else -> {
                        val view = presenter.item
                        view?.showMessage(Errors.Error(Errors.ErrorType.InvalidGesture).localizedString)
                    }
                }
    }
}
