/*
 * Presenter for the fingerprint login screen; its companion helper, which
 * FingerprintFailureHandler also calls, shows a loading message and refetches user info.
 */
package app.login.fingerprint

import app.ui.holder.SubscribingHolder
import app.shared.SharedContext
import com.lordador.securityapp.R
import com.lordador.securityapp.app.data.api.ServiceFactory
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

class FingerprintLoginPresenter : SubscribingHolder<FingerprintLoginView>() {
    companion object {
        /**
         * Success goes to FingerprintStatusChecker, which picks the next screen, and failure goes
         * to FingerprintErrorHandler; the subscription joins the presenter's own.
         */
        fun refreshUserInfo(presenter: FingerprintLoginPresenter) {
            presenter.item?.showLoadingMessage(R.string.loading)
            val info = ServiceFactory.getServiceFactory().authenticationService.userInfo
            SharedContext.addSubscription(presenter.subscription, info.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(FingerprintStatusChecker(presenter), FingerprintErrorHandler(presenter)))
        }
    }
}
