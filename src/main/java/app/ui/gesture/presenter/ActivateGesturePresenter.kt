/*
 * Drives gesture activation: a drawn gesture is kept in the gesture field and saved at once if the
 * user's gesture is already set, or otherwise only after a PIN arrives through checkPin.
 * saveGesture builds one sequential Rx chain of up to three server calls: an optional gesture save
 * or update that needs the stored pin, a switch of the login variant to Gesture, and a fresh user
 * info fetch. Work runs on the io scheduler and results come back on the main thread, where
 * UserInfoStore keeps the new user info in the session.
 */
package app.ui.gesture.presenter

import app.ui.gesture.StatusCallback
import app.ui.gesture.base.BaseGesturePresenter
import app.shared.addSubscription
import app.shared.resourceString
import com.lordador.securityapp.R
import com.lordador.securityapp.app.Session
import com.lordador.securityapp.app.data.api.AuthenticationService
import com.lordador.securityapp.app.data.api.Errors
import com.lordador.securityapp.app.data.api.ServiceFactory
import com.lordador.securityapp.app.data.api.model.UserInfo
import rx.Observable
import rx.android.schedulers.AndroidSchedulers
import rx.functions.Action1
import rx.schedulers.Schedulers

class ActivateGesturePresenter : BaseGesturePresenter<ActivateGestureView>(), StatusCallback {

    /**
     * Set by checkPin. When present, saveGesture also saves or updates the gesture itself.
     */
    var pin: String? = null
    /**
     * Last drawn gesture; checkPin needs it to have been set by an earlier onGestureDrawn call.
     */
    var gesture: String? = null

    override fun onGestureDrawn(gesture: String, length: Int) {
        this.gesture = gesture

        item?.setInputEnabled(true)

        // The !! assumes the session already holds user info and throws otherwise.
        val userInfo: UserInfo = Session.getInstance().userInfo!!
        val canUserUpdateGesture = userInfo.hasGesture() && userInfo.getGestureStatus().isSet

        // Only a user whose gesture is already set goes straight to saving. Others get the PIN
        // input first.
        if(canUserUpdateGesture) {
            saveGesture(gesture)
        } else {
            item?.showPinInput()
        }
    }

    override fun onGestureCleared() {
        item?.hideProgress()
    }

    override fun checkPin(pin: String) {

        this.pin = pin
        item?.showProgress(R.string.loading)

        // A PIN entered before any gesture was drawn has nothing to save, so only a message is
        // shown.
        if(gesture != null) {
            saveGesture(gesture!!)
        } else {
            item?.showMessage(resourceString(R.string.error_undefined_info))
        }
    }

    override fun getInfoText(): String = resourceString(R.string.activategesture_info)

    fun saveGesture(gesture: String) {
        item?.showProgress(R.string.loading)

        val userInfo: UserInfo = Session.getInstance().userInfo!!

        // Stays null when no PIN has been entered, and the chain then skips the gesture save step.
        var saveObservable: Observable<Any?>? = null

        val loginObservable = ServiceFactory.getServiceFactory()
                .authenticationService
                .updateAppLoginVariant(AuthenticationService.UpdateAppLoginVariantRequest(
                        userInfo.getAuthenticationMode(),
                        null,
                        UserInfo.AuthenticationMode.Gesture,
                        gesture))
                as Observable<Any?>

        if(pin != null) {

            // A locked existing gesture is replaced through the update request; any other state,
            // including no gesture at all, creates a new one. Both requests authorize with the
            // PIN.
            if(userInfo.hasGesture() && userInfo.getGestureStatus() == (UserInfo.LoginVariantStatusCode.Locked)) {

                val request = AuthenticationService.SaveOrUpdateGestureRequest.createForUpdate(
                        gesture,
                        pin!!,
                        UserInfo.AuthenticationMode.PIN)

                saveObservable = ServiceFactory.getServiceFactory()
                        .authenticationService
                        .updateGesture(request)
                        as Observable<Any?>
            } else {

                val request = AuthenticationService.SaveOrUpdateGestureRequest.createForSaving(
                        gesture,
                        pin!!,
                        UserInfo.AuthenticationMode.PIN)

                saveObservable = ServiceFactory.getServiceFactory()
                        .authenticationService
                        .saveGesture(request)
                        as Observable<Any?>
            }
        }

        val userInfoObservable = ServiceFactory.getServiceFactory()
                .authenticationService
                .userInfo
                as Observable<Any?>

        // concat subscribes to each source only after the previous one completes, so the gesture
        // is stored before the login variant changes and user info is read last; any error stops
        // the remaining calls.
        val sourceObservable = if (saveObservable != null) {
            Observable.concat(saveObservable, loginObservable, userInfoObservable)
        } else {
            Observable.concat(loginObservable, userInfoObservable)
        }

        subscription.addSubscription(sourceObservable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(UserInfoStore, { throwable ->
                    val errors = Errors.getErrors(throwable)

                    when {
                        // A locked gesture ends the whole session; any other error shows its
                        // localized text, falling back to error_undefined_info.
                        errors.hasError(Errors.ErrorType.GestureLocked) -> Session.getInstance().endSession(errors)
                        else -> item?.showMessage(errors.getLocalizedErrorMessage(R.string.error_undefined_info))
                    }
                },
                        {
                            // Reached only when every call in the chain succeeded, since an error
                            // skips completion.
                            item?.onFinished()
                        }))
    }

    object UserInfoStore : Action1<Any?> {
        override fun call(t: Any?) {
            if (t is UserInfo) {
                Session.getInstance().userInfo = t
            }
        }
    }
}
