/*
 * Checks a drawn gesture with the server in one of two flows chosen by setupMode. The plain flow
 * only validates the gesture; success calls GestureLoginRetryAction, while a locked or invalid
 * gesture makes the error handler call reloadUserInfo, whose result UserInfoLoginHandler turns
 * into a view reaction. The setup flow validates the gesture, updates the fingerprint login with
 * the gesture as authorization, then fetches user info, storing it through UserInfoSaver and
 * finishing through FingerprintStopAction. Both flows run on the io scheduler and report on the
 * main thread.
 */
package app.ui.gesture.presenter

import app.ui.gesture.StatusCallback
import app.ui.gesture.base.BaseGesturePresenter
import app.shared.addSubscription
import app.shared.resourceString
import com.lordador.securityapp.R
import com.lordador.securityapp.app.data.api.AuthenticationService
import com.lordador.securityapp.app.data.api.ServiceFactory
import com.lordador.securityapp.app.data.api.model.UserInfo
import rx.Observable
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

class GestureLoginPresenter : BaseGesturePresenter<GestureLoginView>(), StatusCallback {

    var pin: String? = null
    /**
     * Chooses the flow in onGestureDrawn. Setup also updates the fingerprint login and
     * reloads user info.
     */
    var setupMode: Boolean = false

    override fun onGestureDrawn(gesture: String, length: Int) {
        if(setupMode) {
            item?.showProgress(R.string.loading)
            item?.setInputEnabled(false)

            val validateObservable = ServiceFactory.getServiceFactory()
                    .authenticationService
                    .validateGesture(AuthenticationService.GestureRequest(gesture))
                    as Observable<Any?>

            val updateObservable = ServiceFactory.getServiceFactory().authenticationService.updateFingerprint(
                    AuthenticationService.SaveOrUpdatFingerprintRequest.createForUpdate(
                            "",
                            gesture,
                            UserInfo.AuthenticationMode.Gesture)) as Observable<Any?>

            val userInfoObservable = ServiceFactory.getServiceFactory()
                    .authenticationService
                    .getUserInfo()
                    as Observable<Any?>

            // concat runs the three calls one after another; a failed validation skips the
            // fingerprint update and the user info fetch.
            val sourceObservable = Observable.concat(validateObservable, updateObservable, userInfoObservable)

            subscription
                    .addSubscription(sourceObservable
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(
                                    UserInfoSaver,
                                    GestureRetryErrorHandler<Any>(this),
                                    FingerprintStopAction(this)))

        } else {
            item?.showProgress(R.string.loading)
            item?.setInputEnabled(false)

            val serviceFactory = ServiceFactory.getServiceFactory()

            // Only whether validation completes or fails matters, so its emitted value is
            // discarded by EmptyValueAction.
            val observable = serviceFactory.authenticationService.validateGesture(AuthenticationService.GestureRequest(gesture)) as Observable<Any?>

            subscription
                    .addSubscription(observable.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                            .subscribe(
                                    EmptyValueAction,
                                    GestureLoginErrorHandler<Any>(this), //- ERROR
                                    GestureLoginRetryAction(this) // - SUCCESS
                            ))
        }
    }

    override fun onGestureCleared() {
        item?.hideProgress()
    }

    override fun getInfoText(): String = resourceString(R.string.appgesturelogin_info)

    companion object {
        // Static so the error handlers can call it with just the presenter; the fetched user info
        // goes to UserInfoLoginHandler, which picks the push TAN, fingerprint, locked or
        // invalid-gesture reaction, and fetch errors go to LoginErrorHandler.
        fun reloadUserInfo(presenter: GestureLoginPresenter) {
            val serviceFactory = ServiceFactory.getServiceFactory()
            val obs = serviceFactory
                    .authenticationService
                    .userInfo
                    as Observable<UserInfo>

            presenter.subscription.addSubscription(obs.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(UserInfoLoginHandler<Any>(presenter), LoginErrorHandler<Any>(presenter)))
        }
    }
}
