/*
 * Drives the gesture change as a state machine. In OldGesture the current gesture is checked by
 * the server. In NewGestrue a new gesture of at least 6 points is taken, and
 * NewGestureConfirmation requires it to be drawn again. After that the presenter either saves
 * directly or, when the stored gesture is locked, moves to PIN and waits for checkPin. saveGesture
 * sends the old credential and the new gesture, reloads the user info into Session and, on
 * completion, calls showSetupScreen on the view.
 */
package com.lordador.securityapp.app.ui.authentication.gesture.mvp

import app.ui.gesture.StatusCallback
import app.ui.gesture.base.BaseGesturePresenter
import app.ui.gesture.presenter.ChangeGestureAction
import app.ui.gesture.presenter.ChangeGestureErrorHandler
import app.ui.gesture.presenter.ChangeGestureView
import app.ui.gesture.presenter.EmptyResultAction
import app.ui.holder.Bindable
import app.shared.SharedContext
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

class ChangeGesturePresenter : BaseGesturePresenter<ChangeGestureView>(), StatusCallback {

    enum class State { OldGesture, NewGestrue, NewGestureConfirmation, PIN }

    @JvmField
    var state = State.OldGesture
    /**
     * Holds the gesture validated in OldGesture. It stays empty when a locked gesture skips that
     * step, and it serves as the credential while pin is null.
     */
    var currentGesture = ""
    var newGesture = ""
    /**
     * Stays null until checkPin sets it. Once set, saveGesture sends the PIN with mode PIN in
     * place of currentGesture.
     */
    var pin: String? = null

    override fun set(gestureView: Bindable) {
        super.set(gestureView)

        // A locked gesture cannot be checked, so the flow starts at the new gesture.
        if (hasLockedGesture()) {
            setState(State.NewGestrue)
        } else {
            setState(State.OldGesture)
        }
        (gestureView as ChangeGestureView).showInfoText()
    }

    override fun onGestureDrawn(gesture: String, length: Int) {
        when (state) {
            State.OldGesture -> {
                currentGesture = gesture
                // Input stays disabled while the validation request is running.
                item?.setInputEnabled(false)
                item?.showProgress(R.string.loading)
                val request = AuthenticationService.GestureRequest(gesture)
                val validation = ServiceFactory.getServiceFactory().authenticationService.validateGesture(request)
                // The request runs on the io scheduler and delivers its results on the main
                // thread.
                SharedContext.addSubscription(subscription, validation.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(EmptyResultAction, ChangeGestureErrorHandler<Any>(this), ChangeGestureAction(this)))
            }
            State.NewGestrue -> {
                // For example, a 5-point gesture shows the minimum message and stays in NewGestrue
                // with input re-enabled, while a 6-point gesture is accepted.
                if (length < 6) {
                    item?.showMessage(SharedContext.context.getString(R.string.error_gesture_minimum, 6))
                    item?.setInputEnabled(true)
                } else {
                    newGesture = gesture
                    item?.setInputEnabled(false)
                    setState(State.NewGestureConfirmation)
                }
            }
            State.NewGestureConfirmation -> {
                if (newGesture == gesture) {
                    // With a locked gesture there is no verified old gesture, so the PIN has to
                    // serve as the credential.
                    if (hasLockedGesture()) {
                        setState(ChangeGesturePresenter.State.PIN)
                        item?.showPinInput()
                    } else {
                        saveGesture()
                    }
                } else {
                    // On a mismatch the first new gesture is discarded, so both drawings start
                    // over.
                    newGesture = ""
                    item?.setInputEnabled(true)
                    item?.showErrorResource(R.string.error_gesture_confirmfailed)
                    setState(State.NewGestrue)
                }
            }
            State.PIN -> {
                // the PIN is handed in through checkPin
            }
        }
    }

    override fun onGestureCleared() {
        item?.hideProgress()
    }

    fun hasLockedGesture(): Boolean {
        // The gesture counts as locked only when the user has one and its status is Locked.
        return Session.instance.userInfo!!.hasGesture() && Session.instance.userInfo!!.getGestureStatus() == UserInfo.LoginVariantStatusCode.Locked
    }

    fun setState(state: State) {
        // showSuccess runs before the switch and showInfoText after it, so views refresh against
        // the new state, for example the text from getInfoText.
        item?.showSuccess()
        this.state = state
        item?.showInfoText()
    }

    fun saveGesture(): Boolean {
        item?.showProgress(R.string.loading)
        // After checkPin("1234"), the credential becomes "1234" with mode PIN. Without a PIN, it
        // is the gesture from OldGesture with mode Gesture.
        val currentValue = this.pin ?: currentGesture
        val mode = if (this.pin != null) UserInfo.AuthenticationMode.PIN else UserInfo.AuthenticationMode.Gesture

        // An existing gesture is updated; otherwise a new one is saved.
        val gestureSave = if (Session.instance.userInfo!!.hasGesture()) {
            val request = AuthenticationService.SaveOrUpdateGestureRequest.createForUpdate(newGesture, currentValue, mode)
            ServiceFactory.getServiceFactory().authenticationService
                    .updateGesture(request)
        } else {
            val request = AuthenticationService.SaveOrUpdateGestureRequest.createForSaving(newGesture, currentValue, mode)
            ServiceFactory.getServiceFactory().authenticationService
                    .saveGesture(request)
        }

        // concat fetches user info only after the save completes, and a failed save skips the
        // fetch.
        val multiple = Observable.concat(gestureSave, ServiceFactory.getServiceFactory().authenticationService.userInfo)
        SharedContext.addSubscription(subscription, multiple.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(UserInfoUpdater, { throwable ->
            val errors = Errors.getErrors(throwable)
            // A GestureLocked error ends the session. Any other error shows a message, returns to
            // the starting state for the lock status and re-enables input.
            if (errors != null && errors.hasError(Errors.ErrorType.GestureLocked)) {
                Session.instance.endSession(errors)
            } else {
                item?.showMessage(errors.getLocalizedErrorMessage(R.string.error_undefined_info))
                if (hasLockedGesture()) {
                    setState(ChangeGesturePresenter.State.NewGestrue)
                } else {
                    setState(ChangeGesturePresenter.State.OldGesture)
                }
                item?.setInputEnabled(true)
            }
        }, {
            // Completion fires only after both the save and the user info fetch have finished.
            item?.showSetupScreen()
        }))
        // The result is true whatever the outcome, because the outcome arrives later through the
        // subscription callbacks.
        return true
    }

    override fun checkPin(pin: String) {
        this.pin = pin
        item?.showProgress(R.string.loading)
        saveGesture()
    }

    /**
     * It is typed on Any because concat emits both the save result and the UserInfo, and only the
     * UserInfo is stored.
     */
    object UserInfoUpdater : Action1<Any> {
        override fun call(value: Any?) {
            if (value is UserInfo) {
                Session.instance.userInfo = value
            }
        }
    }

    override fun getInfoText(): String = when (state) {
        State.OldGesture -> SharedContext.getString(R.string.changegesture_currentgesture_info)
        State.NewGestrue -> SharedContext.getString(R.string.changegesture_newgesture_info)
        State.NewGestureConfirmation -> SharedContext.getString(R.string.changegesture_newgesture_confirm_info)
        State.PIN -> SharedContext.getString(R.string.pin_input_hint)
    }

}
