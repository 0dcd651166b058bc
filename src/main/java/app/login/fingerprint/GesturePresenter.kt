/*
 * Lets the user reauthorize a fingerprint by drawing a gesture. As a gesture StatusCallback, it
 * receives the drawn pattern and sends it with fingerprintValue in an update request. Success
 * resets the fingerprint handler flags and reports onGestureSaved. A gesture or fingerprint lock
 * shows the app as locked, and an invalid gesture shows an error. Any other failure refetches user
 * info so that PushTanChecker can choose between the locked screen and the pushTAN screen.
 */
package app.login.fingerprint

import app.ui.gesture.StatusCallback
import app.ui.holder.SubscribingHolder
import app.shared.SharedContext
import com.lordador.securityapp.R
import com.lordador.securityapp.app.data.api.AuthenticationService
import com.lordador.securityapp.app.data.api.Errors
import com.lordador.securityapp.app.data.api.ServiceFactory
import com.lordador.securityapp.app.data.api.model.UserInfo.AuthenticationMode
import com.lordador.securityapp.app.fingerprint.FingerprintHandler
import rx.android.schedulers.AndroidSchedulers
import rx.functions.Action1
import rx.schedulers.Schedulers

class GesturePresenter(val handler: FingerprintHandler) : SubscribingHolder<ReactivationGestureView>(), StatusCallback {
    /**
     * The fingerprint value sent in the update request; the drawn gesture verifies it.
     */
    var fingerprintValue: String? = ""

    override fun onGestureDrawn(gesture: String, length: Int) {
        item?.showMessage(R.string.loading)

        // The drawn gesture fills the credential slot and Gesture names its mode, the same way
        // enrollment sends the PIN.
        val updateRequest = AuthenticationService.SaveOrUpdatFingerprintRequest.createForUpdate(fingerprintValue, gesture, AuthenticationMode.Gesture)
        val request = ServiceFactory.getServiceFactory().authenticationService.updateFingerprint(updateRequest)
        SharedContext.addSubscription(subscription, request.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(Action1 {
            handler.resetFlags()
            item?.onGestureSaved()
        }, Action1<Throwable> { throwable ->
            val errors = Errors.getErrors(throwable as Throwable)
            // Either lock is shown as the whole app being locked.
            if (errors.hasError(Errors.ErrorType.GestureLocked) || errors.hasError(Errors.ErrorType.FingerprintLocked)) {
                item?.showLocked(Errors.getErrors(Errors.ErrorType.AppLocked))
            } else if (errors.hasError(Errors.ErrorType.InvalidGesture)) {
                item?.showError(Errors.Error(Errors.ErrorType.InvalidGesture).localizedString)
            } else {
                // Unexpected service error.
                val info = ServiceFactory.getServiceFactory().authenticationService.userInfo
                // The follow-up fetch joins the same holder subscription as the original request.
                SharedContext.addSubscription(subscription, info.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(PushTanChecker(this), GestureErrorHandler(this)))
            }
        }))
    }

    override fun onGestureCleared() {
        item?.hideProgress()
    }
}
