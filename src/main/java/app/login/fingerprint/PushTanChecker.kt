/*
 * Decides the gesture screen's next step after an unexpected failure: the locked app without
 * pushTAN activation, otherwise the pushTAN screen.
 */
package app.login.fingerprint

import com.lordador.securityapp.app.data.api.Errors
import com.lordador.securityapp.app.data.api.model.UserInfo
import rx.functions.Action1

class PushTanChecker(val presenter: GesturePresenter) : Action1<Any?> {
    override fun call(result: Any?) {
        // The cast fails if the stream emits anything but UserInfo.
        val userInfo = result as UserInfo
        if (!userInfo.isPushTANActivated()) {
            val errors = Errors.getErrors(Errors.ErrorType.AppLocked)
            presenter.item?.showLocked(errors)
        } else {
            presenter.item?.showPushTan()
        }
    }
}
