/*
 * Enrolls a fingerprint by chaining service requests with Observable.concat, each starting only
 * after the previous one completes: an optional save or update authorized by the held PIN, a
 * switch of the login variant to fingerprint, then a user info fetch. Requests run on the IO
 * scheduler with callbacks on the main thread, and UserInfoUpdater stores any UserInfo emitted.
 * Completion resets the handler flags and passes the code to onPinChanged.
 */
package app.login.fingerprint

import app.ui.holder.SubscribingHolder
import app.shared.SharedContext
import com.lordador.securityapp.R
import com.lordador.securityapp.app.Session
import com.lordador.securityapp.app.data.api.AuthenticationService
import com.lordador.securityapp.app.data.api.Errors
import com.lordador.securityapp.app.data.api.ServiceFactory
import com.lordador.securityapp.app.data.api.model.UserInfo.AuthenticationMode
import com.lordador.securityapp.app.data.api.model.UserInfo.LoginVariantStatusCode
import com.lordador.securityapp.app.fingerprint.FingerprintHandler
import rx.Observable
import rx.android.schedulers.AndroidSchedulers
import rx.functions.Action0
import rx.functions.Action1
import rx.schedulers.Schedulers

class FingerprintEnrollPresenter(var fingerprintHandler: FingerprintHandler) : SubscribingHolder<FingerprintEnrollView>() {
    /**
     * Must be set before enrollFingerprint for the save or update step to run; when null, only the
     * variant switch and the user info fetch are sent.
     */
    var pin: String? = null
    var lastCode: String? = null

    fun enrollFingerprint(code: String?) {
        item?.showMessage(R.string.loading)

        // Sends the session's current mode as the old mode and FingerPrint as the new one; throws
        // if the session holds no user info.
        val updateAppLoginVariantRequest = AuthenticationService.UpdateAppLoginVariantRequest(Session.getInstance().userInfo!!.getAuthenticationMode(), null, AuthenticationMode.FingerPrint, code)

        var enroll: Observable<Any>? = null
        if (this.pin != null) {
            // Saves a new fingerprint only when none is stored and its status is not Locked;
            // otherwise it updates the existing one.
            if (!Session.getInstance().userInfo!!.hasFingerprint() && Session.getInstance().userInfo!!.getFingerprintStatus() !== LoginVariantStatusCode.Locked) {
                val request = AuthenticationService.SaveOrUpdatFingerprintRequest.createForSaving(code, this.pin!!, AuthenticationMode.PIN)
                enroll = ServiceFactory.getServiceFactory().authenticationService.saveFingerprint(request)
            } else {
                val request = AuthenticationService.SaveOrUpdatFingerprintRequest.createForUpdate(code, this.pin!!, AuthenticationMode.PIN)
                enroll = ServiceFactory.getServiceFactory().authenticationService.updateFingerprint(request)
            }
        }

        val userInfo = ServiceFactory.getServiceFactory().authenticationService.userInfo
        val variantRequest = ServiceFactory.getServiceFactory().authenticationService.updateAppLoginVariant(updateAppLoginVariantRequest)

        val requests: Observable<Any>
        if (enroll != null)
            // The user info fetch comes last so the stored UserInfo reflects the finished
            // enrollment; an error in any request skips the ones after it.
            requests = Observable.concat(enroll, variantRequest, userInfo)
        else
            requests = Observable.concat(variantRequest, userInfo)

        SharedContext.addSubscription(subscription, requests.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(UserInfoUpdater, Action1<Throwable> { throwable ->
            val errors = Errors.getErrors(throwable as Throwable)
            // A locked fingerprint ends the whole session instead of showing a message.
            if (errors != null && errors.hasError(Errors.ErrorType.FingerprintLocked))
                Session.getInstance().endSession(errors)
            else
                item?.showError(errors.getLocalizedErrorMessage(R.string.error_undefined_info))
        }, Action0 {
            fingerprintHandler.resetFlags()
            item?.onPinChanged(code)
        }))
    }
}
