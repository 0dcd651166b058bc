/*
 * Drives the activation wizard. set() binds the view and picks the opening step from Session flags
 * and the stored user info; the step setter announces each step to the view, and goToNextStep
 * walks the steps list, which callers fill and this class only reads. Login, activation, gesture
 * saving and user info loads each run on the io scheduler, deliver on the main thread, and pass
 * results to handler objects that get this presenter and work through its properties and view.
 * Every subscription is registered with the holder's subscription through SharedContext. Setting
 * userInfo copies a non-null value into Session, and assigning Finish reloads user info before
 * finishing the view.
 */
package com.lordador.securityapp.app.ui.activation.mvp

import android.app.Activity
import app.launch.LaunchWorkflow
import app.notifications.NotificationActions
import app.security.SecurePreferences
import app.ui.list.click.ActivityTracker
import app.config.environments.ServerConfig
import app.ui.activation.mvp.actions.ActivationErrorHandler
import app.ui.activation.mvp.actions.ActivationResultHandler
import app.ui.activation.mvp.actions.ActivationView
import app.ui.activation.mvp.actions.FingerprintModeAction
import app.ui.activation.mvp.actions.GestureErrorHandler
import app.ui.activation.mvp.actions.GestureModeAction
import app.ui.activation.mvp.actions.NoOpHandler
import app.ui.activation.mvp.actions.PtanActivationMapper
import app.ui.activation.mvp.actions.RegistrationErrorHandler
import app.ui.activation.mvp.actions.TokenSaveHandler
import app.ui.activation.mvp.actions.TokenToObservableMapper
import app.ui.activation.mvp.actions.UserInfoStatusHandler
import app.ui.activation.mvp.actions.IgnoreThrowableHandler
import app.ui.activation.mvp.actions.PresenterRetryAction
import app.ui.activation.mvp.actions.RegisteredUserInfoHandler
import app.ui.activation.mvp.actions.UpdateLoginVariantAction
import app.ui.holder.SubscribingHolder
import com.lordador.securityapp.R
import com.google.android.gms.iid.InstanceID
import com.lordador.securityapp.app.Session
import com.lordador.securityapp.app.data.api.AuthenticationService
import com.lordador.securityapp.app.data.api.Errors
import com.lordador.securityapp.app.data.api.ServiceFactory
import com.lordador.securityapp.app.data.api.model.UserInfo
import com.lordador.securityapp.app.fingerprint.FingerprintHandler
import com.lordador.securityapp.app.utils.AndroidUtils
import app.shared.SharedContext
import rx.Observable
import rx.android.schedulers.AndroidSchedulers
import rx.functions.Action0
import rx.functions.Action1
import rx.schedulers.Schedulers
import java.util.concurrent.TimeUnit

/**
 * fingerprintHandler answers both fingerprintState and the fingerprint availability test in
 * requiresActivation.
 */
class ActivationPresenter(var fingerprintHandler: FingerprintHandler) : SubscribingHolder<ActivationView>() {

    /**
     * A null assignment clears only this field; the user info in Session keeps its old value.
     */
    var userInfo: UserInfo? = null
        set(value) {
            field = value
            field?.let {
                Session.instance.userInfo = it
            }
        }
    /**
     * Values entered during the wizard: gesture is compared in onGestureConfirmed and sent by
     * saveGesture, loginPin authorizes saveGesture when PIN is the current mode, and
     * fingerprintValue is set just before FingerprintModeAction runs.
     */
    var gesture: String? = null
    var loginPin: String? = null
    var fingerprintValue: String? = null
    /**
     * Only LightActivation changes behaviour here: in onGestureConfirmed it saves the gesture
     * instead of advancing.
     */
    var mode = Mode.FullActivation
    /**
     * Finish is never shown as a step. It reloads user info first. The finishing actions and the
     * RESULT_OK signal to the view run only if that load completes.
     */
    var step = Step.None
        set(newValue) {
            field = newValue
            if (newValue == Step.Finish)
            {
                loadUserInfoThen(
                    Action0 {
                        Session.instance.enableTimeout()
                        SecurePreferences.remove("welcomePageAlreadySeen")
                        // The notification runs only while some activity is tracked; the view is
                        // finished either way.
                        if (ActivityTracker.getCurrentActivity() != null) {
                            NotificationActions.onActivationFinished(ActivityTracker.getCurrentActivity())
                        }
                        view?.finishWithResult(Activity.RESULT_OK, null)
                    })
            }
            else
            {
                // Every other step, None included, goes to the view; with no view bound the step
                // still changes silently.
                view?.showStep(newValue)
            }
        }
    /**
     * Empty by default. With an empty list indexOf gives -1, so the next index is 0, which is not
     * below size 0, and goToNextStep cannot advance.
     */
    var steps: MutableList<Step> = mutableListOf()

    /**
     * The bound view (the holder's item), or null while none is bound. The handlers reach it here.
     */
    var view: ActivationView?
        get() = item
        set(value) {
            item = value
        }

    enum class Mode {
        FullActivation,
        LightActivation
    }

    enum class Step {
        None,
        Welcome,
        Login,
        WaitingForActivation,
        Gesture,
        GestureConfirmation,
        ActivationCode,
        AuthenticationMode,

        Finish,
        Migration20Hint
    }

    /**
     * A pending change, an expired refresh token or a login request forces Login and clears all
     * three flags, so the next bind does not force it again. Otherwise a step is chosen only on
     * the first bind (step None): Welcome with no stored user, Login when requiresActivation says
     * so, else Welcome. A later bind with no flags keeps the current step and does not announce it
     * again.
     */
    fun set(view: ActivationView) {
        this.view = view
        if (Session.instance.changeRequested ||
            Session.instance.refreshTokenExpired ||
            Session.instance.loginRequested) {
            step = Step.Login
            Session.instance.changeRequested = false
            Session.instance.refreshTokenExpired = false
            Session.instance.loginRequested = false
            userInfo = Session.instance.userInfo
        } else if (step == Step.None) {
            val userInfo = Session.instance.userInfo
            if (userInfo == null) {
                step = Step.Welcome
            } else {
                this.userInfo = userInfo
                if (requiresActivation(this.userInfo)) {
                    step = Step.Login
                } else {
                    step = Step.Welcome
                }
            }
        }
    }

    /**
     * The 1-based number of the current step: counting stops at Finish, Migration20Hint is
     * skipped, and GestureConfirmation shares Gesture's number. Example: for [Welcome, Login,
     * Gesture, GestureConfirmation, ActivationCode, Finish], GestureConfirmation gives 3 and
     * ActivationCode gives 4. A step that is not in the list, or Migration20Hint, yields the
     * total.
     */
    fun getStepIndex(): Int {
        var stepIndex = 0
        for (currentStep in steps) {
            if (currentStep == Step.Finish) break
            if (currentStep == Step.Migration20Hint) continue
            if (currentStep != Step.GestureConfirmation) stepIndex++
            if (currentStep == step) break
        }
        return stepIndex
    }

    /**
     * Counts the same entries getStepIndex numbers, so the example list gives 4.
     */
    fun getTotalSteps(): Int {
        var totalSteps = 0
        for (currentStep in steps) {
            if (currentStep == Step.Finish) break
            if (currentStep == Step.Migration20Hint) continue
            if (currentStep != Step.GestureConfirmation) totalSteps++
        }
        return totalSteps
    }

    /**
     * Asks the handler on each read; nothing is cached.
     */
    val fingerprintState: FingerprintHandler.State
        get() = fingerprintHandler.checkAvailability()

    /**
     * For Migration20Hint the text depends on whether the migrated user now logs in with an app
     * password, and it is null with no migrated software. For Login the first true case wins:
     * migrated software, locked gesture, expired refresh token, otherwise the general activation
     * text; every case except the locked one appends the shared info text. Steps without text give
     * null.
     */
    fun getStepMessage(): String? {
        return when (step) {
            Step.Migration20Hint ->
                if (userInfo != null && AndroidUtils.isNotEmpty(userInfo?.migratedSoftware?.softwareVersion)) {
                    if (userInfo!!.getAuthenticationMode() == UserInfo.AuthenticationMode.AppPassword) {
                        SharedContext.getString(R.string.migration_info_nopassword)
                    } else {
                        SharedContext.getString(R.string.migration_info_newgesture)
                    }
                } else null
            Step.Login -> when {
                userInfo != null && AndroidUtils.isNotEmpty(userInfo?.migratedSoftware?.softwareVersion) -> "${SharedContext.getString(R.string.verfueger_text_app_migration)}\n\n${SharedContext.getString(R.string.verfueger_info)}"
                userInfo?.getGestureStatus() == UserInfo.LoginVariantStatusCode.Locked -> SharedContext.getString(R.string.verfueger_text_gesture_locked)
                Session.instance.refreshTokenExpired -> "${SharedContext.getString(R.string.verfueger_text_refreshtoken_expired)}\n\n${SharedContext.getString(R.string.verfueger_info)}"
                else -> "${SharedContext.getString(R.string.verfueger_text_activation_required)}\n\n${SharedContext.getString(R.string.verfueger_info)}"
            }
            Step.WaitingForActivation -> SharedContext.getString(R.string.waitforserverstate_info)
            Step.Gesture -> getGestureMessage()
            Step.GestureConfirmation -> getGestureMessage()
            Step.ActivationCode -> SharedContext.getString(R.string.activationcode_info)
            Step.AuthenticationMode -> SharedContext.getString(R.string.chooseaccessmethod_info)
            else -> null
        }
    }

    /**
     * Null user info means there is nothing to activate. Otherwise it is true when the user
     * migrated from other software, still uses PIN, chose gesture or fingerprint but has not set
     * it, chose fingerprint while the handler reports it unavailable, or has a locked gesture.
     */
    fun requiresActivation(userInfo: UserInfo?): Boolean {
        if (userInfo == null) return false
        if (AndroidUtils.isNotEmpty(userInfo.migratedSoftware?.softwareVersion)) return true
        if (userInfo.getAuthenticationMode() == UserInfo.AuthenticationMode.PIN) return true
        if (userInfo.getAuthenticationMode() == UserInfo.AuthenticationMode.Gesture &&
            !userInfo.getGestureStatus().isSet
        ) {
            return true
        }
        if (userInfo.getAuthenticationMode() == UserInfo.AuthenticationMode.FingerPrint &&
            !userInfo.getFingerprintStatus().isSet
        ) {
            return true
        }
        if (userInfo.getAuthenticationMode() == UserInfo.AuthenticationMode.FingerPrint &&
            !fingerprintHandler.isAvailable()
        ) {
            return true
        }
        if (userInfo.getGestureStatus() == UserInfo.LoginVariantStatusCode.Locked) {
            return true
        }
        return false
    }

    /**
     * On the last entry the step stays put. A step that is not in the list gives index 0, so the
     * first entry is taken. Assigning through the step setter means that reaching Finish starts
     * the final user info load.
     */
    fun goToNextStep() {
        val index = steps.indexOf(step) + 1
        if (index >= steps.size) return
        step = steps[index]
    }

    /**
     * getStepMessage only calls this for the two gesture steps, so the empty text never reaches it
     * from there.
     */
    fun getGestureMessage(): String {
        return when (step) {
            Step.Gesture -> SharedContext.getString(R.string.setgesture_info)
            Step.GestureConfirmation -> SharedContext.getString(R.string.setgesture_info_confirm)
            else -> ""
        }
    }

    /**
     * Only length decides acceptance, not the gesture string. A short gesture keeps the earlier
     * stored gesture and stays on this step with retry on; for example length 5 shows the minimum
     * message formatted with 6.
     */
    fun onGestureEntered(gesture: String?, length: Int) {
        // minimum gesture length is 6
        if (length < 6) {
            view?.showMessage(SharedContext.context.getString(R.string.error_gesture_minimum, 6))
            view?.setRetryEnabled(true)
        } else {
            this.gesture = gesture
            view?.setRetryEnabled(false)
            view?.clearMessage()

            goToNextStep()
        }
    }

    /**
     * The confirmation must repeat the gesture of the step before; a different one starts over at
     * Gesture with retry enabled. Light activation has no activation code step that carries the
     * gesture, so there it is saved before the next step.
     */
    fun onGestureConfirmed(gesture: String?) {
        if (gesture != this.gesture) {
            step = Step.Gesture
            view?.showMessage(SharedContext.getString(R.string.error_gesture_confirmation))
            view?.setRetryEnabled(true)
        } else {
            view?.setRetryEnabled(false)
            view?.clearMessage()
            if (mode == Mode.LightActivation) saveGesture() else goToNextStep()
        }
    }

    /**
     * Login with disposer number and PIN. The token is kept (TokenSaveHandler), then the user info
     * decides the steps (UserInfoStatusHandler). The stored device registration tells the server
     * whether this device is the activated one. The PIN is kept for a later change of the login
     * variant.
     */
    fun login(disposerNumber: String, pin: String) {
        // The PIN is stored before the request, so it is kept even when the login fails.
        loginPin = pin
        view?.showStatus(R.string.loading)
        val service = ServiceFactory.getServiceFactory().authenticationService
        val login = service.login(ServerConfig.instance.getSecondaryBasicAuth(), AuthenticationService.GRANT_TYPE_PASSWORD,
            disposerNumber, pin, Session.instance.deviceRegistration)
        // TokenSaveHandler runs on each token before flatMap switches to the user info request;
        // that request is cast to Any to fit the mapper.
        SharedContext.addSubscription(subscription, login
            .doOnNext(TokenSaveHandler)
            .flatMap(TokenToObservableMapper(service.userInfo.cast(Any::class.java)))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(UserInfoStatusHandler(this), ActivationErrorHandler(this)))
    }

    /**
     * Activation with the code from the letter. The push token of this installation and the
     * gesture go with it (PtanActivationMapper); the device registration and the new user info
     * are kept (ActivationResultHandler), and completion moves to the next step.
     */
    fun activate(activationCode: String) {
        view?.showStatus(R.string.loading)
        val service = ServiceFactory.getServiceFactory().authenticationService
        // fromCallable defers the blocking token fetch until subscription, so it runs on the io
        // scheduler set below and not on the main thread. A null selected server passes a null
        // sender id.
        val pushToken = Observable.fromCallable {
            InstanceID.getInstance(SharedContext.context).getToken(ServerConfig.instance.selectedServer?.senderId, "GCM", null)
        }
        val activation = pushToken.flatMap(PtanActivationMapper(this, activationCode))
        // concat subscribes to service.userInfo only after the activation completes; items from
        // both go to ActivationResultHandler, and PresenterRetryAction runs once both have
        // completed.
        SharedContext.addSubscription(subscription, Observable.concat<Any>(activation, service.userInfo)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(ActivationResultHandler(this), RegistrationErrorHandler(this), PresenterRetryAction(this)))
    }

    /**
     * Light activation: the confirmed gesture becomes the login variant, authorized by the PIN of
     * the login when that is the current variant. A failure goes back to Gesture.
     */
    fun saveGesture() {
        view?.showStatus(R.string.loading)
        // userInfo must be set. The current mode picks the value that authorizes the change: the
        // login PIN for PIN, the stored gesture for Gesture, and null for any other mode.
        val currentMode = userInfo!!.getAuthenticationMode()
        val currentValue = when (currentMode) {
            UserInfo.AuthenticationMode.PIN -> loginPin
            UserInfo.AuthenticationMode.Gesture -> gesture
            else -> null
        }
        val request = AuthenticationService.UpdateAppLoginVariantRequest(currentMode, currentValue, UserInfo.AuthenticationMode.Gesture, gesture)
        // Items from the update are ignored; on completion the user info is reloaded and
        // PresenterRetryAction runs once that load completes.
        SharedContext.addSubscription(subscription, ServiceFactory.getServiceFactory().authenticationService
            .updateAppLoginVariant(request)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(NoOpHandler, GestureErrorHandler(this), Action0 { loadUserInfoThen(PresenterRetryAction(this)) }))
    }

    /**
     * The gesture stays (or becomes) the way to unlock.
     */
    fun chooseGestureMode() {
        view?.showStatus(R.string.loading)
        GestureModeAction(this).call()
    }

    /**
     * The fingerprint is read first; its value then arrives in onFingerprintEntered.
     */
    fun chooseFingerprintMode() {
        view?.showAuthentication()
    }

    /**
     * The value read from the fingerprint becomes the new login variant.
     */
    fun onFingerprintEntered(fingerprintValue: String) {
        this.fingerprintValue = fingerprintValue
        view?.showStatus(R.string.loading)
        FingerprintModeAction(this).call()
    }

    /**
     * Each emitted UserInfo replaces userInfo (and so the Session copy). The action runs only on
     * completion, so after an error the message is shown and the action is never called. The
     * loading text goes to the title, not to the status.
     */
    fun loadUserInfoThen(action: Action0) {
        val userInfo = ServiceFactory.getServiceFactory().authenticationService.userInfo
        view?.showTitle(R.string.loading)
        SharedContext.addSubscription(subscription, userInfo
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                Action1<UserInfo> { t -> this.userInfo = t },
                Action1<Throwable> { t -> view?.showMessage(Errors.getErrors(t).getLocalizedErrorMessage(R.string.error_undefined_info)) },
                Action0 { action.call() }
            ))
    }


    companion object {
        @JvmStatic
        fun updateAuthenticationMode(activationPresenter: ActivationPresenter, authenticationMode: UserInfo.AuthenticationMode?, gestureOrPin: String?) {
            if (activationPresenter.userInfo!!.getAuthenticationMode() == authenticationMode) {
                activationPresenter.loadUserInfoThen(PresenterRetryAction(activationPresenter))
            }
            else activationPresenter.loadUserInfoThen(UpdateLoginVariantAction(activationPresenter, authenticationMode!!, gestureOrPin))
        }

        @JvmStatic
        fun refreshUserInfo(activationPresenter: ActivationPresenter) {
            val serviceFactory = ServiceFactory.getServiceFactory()
            val userInfo = serviceFactory.authenticationService.userInfo
            val delayed = userInfo
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .delay(2, TimeUnit.SECONDS, Schedulers.computation())

            SharedContext.addSubscription(activationPresenter.subscription, delayed.subscribe(RegisteredUserInfoHandler(activationPresenter), IgnoreThrowableHandler))
        }
    }
}
