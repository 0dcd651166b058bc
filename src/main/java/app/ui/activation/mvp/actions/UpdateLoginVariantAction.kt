/*
 * Changes the app login variant to the given mode and pin, proving the current mode with its
 * expiring code, then reloads user info and advances the flow. The request runs on the IO
 * scheduler and delivers on the main thread. Its subscription is added to the presenter's
 * subscription. Errors are shown as localized messages, and emitted values are dropped by
 * NoOpSubscriptionHandler.
 */
package app.ui.activation.mvp.actions

import app.shared.SharedContext
import com.lordador.securityapp.R
import com.lordador.securityapp.app.data.api.AuthenticationService
import com.lordador.securityapp.app.data.api.Errors
import com.lordador.securityapp.app.data.api.ServiceFactory
import com.lordador.securityapp.app.data.api.model.UserInfo
import com.lordador.securityapp.app.ui.activation.mvp.ActivationPresenter
import rx.functions.Action0
import rx.functions.Action1
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

internal class UpdateLoginVariantAction(private val presenter: ActivationPresenter, private val mode: UserInfo.AuthenticationMode, private val pin: String?) : Action0 {

    override fun call() {
        // The expiring code follows the current mode: PIN sends loginPin, Gesture sends the
        // gesture, and any other mode sends null. presenter.userInfo must be set, or the !!
        // throws.
        var expiringCode = if (presenter.userInfo!!.getAuthenticationMode() === UserInfo.AuthenticationMode.PIN) presenter.loginPin else null
        if (presenter.userInfo!!.getAuthenticationMode() === UserInfo.AuthenticationMode.Gesture)
            expiringCode = presenter.gesture
        val request = AuthenticationService.UpdateAppLoginVariantRequest(presenter.userInfo!!.getAuthenticationMode(), expiringCode, mode, pin)
        val update = ServiceFactory.getServiceFactory().authenticationService.updateAppLoginVariant(request)
        SharedContext.addSubscription(presenter.subscription, update.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(NoOpSubscriptionHandler,
                object : Action1<Throwable> {
                    override fun call(throwable: Throwable?) {
                        val errors = Errors.getErrors(throwable as Throwable)
                        val view = presenter.view
                        view?.showMessage(errors.getLocalizedErrorMessage(R.string.error_undefined_info))
                    }
                }, object : Action0 {
            // This runs only on completion; goToNextStep is deferred until loadUserInfoThen runs
            // its callback.
            override fun call() {
                presenter.loadUserInfoThen(object : Action0 {
                    override fun call() {
                        presenter.goToNextStep()
                    }
                })
            }
        }))
    }

    object NoOpSubscriptionHandler : Action1<Any> {
        override fun call(result: Any?) {}
    }
}
