package com.lordador.securityapp.app.ui.activation.mvp

import android.app.Activity
import app.launch.LaunchWorkflow
import app.notifications.NotificationActions
import app.security.SecurePreferences
import app.ui.list.click.ActivityTracker
import app.ui.activation.mvp.actions.ActivationView
import app.shared.common.core.ui.activation.actions.ChangeAuthenticationModeAction
import app.ui.activation.mvp.actions.IgnoreThrowableHandler
import app.shared.common.core.ui.activation.actions.KeepAuthenticationModeAction
import app.ui.activation.mvp.actions.RegisteredUserInfoHandler
import app.ui.holder.SubscribingHolder
import com.lordador.securityapp.R
import com.lordador.securityapp.app.Session
import com.lordador.securityapp.app.data.api.Errors
import com.lordador.securityapp.app.data.api.ServiceFactory
import com.lordador.securityapp.app.data.api.model.UserInfo
import com.lordador.securityapp.app.fingerprint.FingerprintHandler
import com.lordador.securityapp.app.utils.AndroidUtils
import app.shared.SharedContext as ApplicationContext
import rx.android.schedulers.AndroidSchedulers
import rx.functions.Action0
import rx.functions.Action1
import rx.schedulers.Schedulers
import java.util.concurrent.TimeUnit

class ActivationPresenter(var fingerprintHandler: FingerprintHandler) : SubscribingHolder<ActivationView>() {

    /**
     * Only non-null values are copied into the session, so assigning null leaves the session's
     * user info in place.
     */
    var userInfo: UserInfo? = null
        set(value) {
            field = value
            field?.let {
                Session.instance.userInfo = it
            }
        }
    var gesture: String? = null
    var savedCode: String? = null
    var pendingCode: String? = null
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
                        if (ActivityTracker.getCurrentActivity() != null) {
                            NotificationActions.onActivationFinished(ActivityTracker.getCurrentActivity())
                        }
                        view?.showError(Activity.RESULT_OK, null)
                    })
            }
            else
            {
                view?.showStep(newValue)
            }
        }
    var steps: MutableList<Step> = mutableListOf()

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
     * The session flags force Login and are cleared here, so they take effect once. Re-attaching
     * with a step already chosen keeps that step.
     */
    override fun set(view: ActivationView?) {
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
     * This is a 1-based position that skips Migration20Hint and gives GestureConfirmation the same
     * number as the step before it. For [Welcome, Login, Gesture, GestureConfirmation, Finish]
     * with step GestureConfirmation, it returns 3. If step is not in the list, it returns the full
     * count.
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
     * This counts the same way as getStepIndex. The example list above gives 3.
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

    fun getFingerprintState(): FingerprintHandler.State {
        return fingerprintHandler.fingerprintState
    }

    fun getStepMessage(): String? {
        return when (step) {
            Step.Migration20Hint ->
                if (userInfo != null && AndroidUtils.isNotEmpty(userInfo?.migratedSoftware?.softwareVersion)) {
                    if (userInfo!!.authenticationMode == UserInfo.AuthenticationMode.AppPassword) {
                        ApplicationContext.getString(R.string.migration_info_nopassword)
                    } else {
                        ApplicationContext.getString(R.string.migration_info_newgesture)
                    }
                } else null
            Step.Login -> when {
                // The order decides which text wins: migration first, then a locked gesture, then
                // an expired refresh token.
                userInfo != null && AndroidUtils.isNotEmpty(userInfo?.migratedSoftware?.softwareVersion) -> "${ApplicationContext.getString(R.string.verfueger_text_app_migration)}\n\n${ApplicationContext.getString(R.string.verfueger_info)}"
                userInfo?.gestureStatus == UserInfo.LoginVariantStatusCode.Locked -> ApplicationContext.getString(R.string.verfueger_text_gesture_locked)
                Session.instance.refreshTokenExpired -> "${ApplicationContext.getString(R.string.verfueger_text_refreshtoken_expired)}\n\n${ApplicationContext.getString(R.string.verfueger_info)}"
                else -> "${ApplicationContext.getString(R.string.verfueger_text_activation_required)}\n\n${ApplicationContext.getString(R.string.verfueger_info)}"
            }
            Step.WaitingForActivation -> ApplicationContext.getString(R.string.waitforserverstate_info)
            Step.Gesture -> getGestureMessage()
            Step.GestureConfirmation -> getGestureMessage()
            Step.ActivationCode -> ApplicationContext.getString(R.string.activationcode_info)
            Step.AuthenticationMode -> ApplicationContext.getString(R.string.chooseaccessmethod_info)
            else -> null
        }
    }

    /**
     * Null user info never needs activation. Any single rule below is enough to require it.
     */
    fun requiresActivation(userInfo: UserInfo?): Boolean {
        if (userInfo == null) return false
        if (AndroidUtils.isNotEmpty(userInfo.migratedSoftware?.softwareVersion)) return true
        if (userInfo.authenticationMode == UserInfo.AuthenticationMode.PIN) return true
        if (userInfo.authenticationMode == UserInfo.AuthenticationMode.Gesture &&
            !userInfo.gestureStatus.isSet()
        ) {
            return true
        }
        if (userInfo.authenticationMode == UserInfo.AuthenticationMode.FingerPrint &&
            !userInfo.fingerprintStatus.isSet()
        ) {
            return true
        }
        if (userInfo.authenticationMode == UserInfo.AuthenticationMode.FingerPrint &&
            !fingerprintHandler.isAvailable()
        ) {
            return true
        }
        if (userInfo.gestureStatus == UserInfo.LoginVariantStatusCode.Locked) {
            return true
        }
        return false
    }

    fun goToNextStep() {
        // If step is not in steps, indexOf gives -1, so this moves to the first step. At the last
        // step nothing changes.
        val index = steps.indexOf(step) + 1
        if (index >= steps.size) return
        step = steps[index]
    }

    fun getGestureMessage(): String {
        return when (step) {
            Step.Gesture -> ApplicationContext.getString(R.string.setgesture_info)
            Step.GestureConfirmation -> ApplicationContext.getString(R.string.setgesture_info_confirm)
            else -> ""
        }
    }

    /**
     * The length is checked rather than the gesture string. A short entry keeps the current step
     * and enables retry.
     */
    fun onGestureEntered(gesture: String?, length: Int) {
        // minimum gesture length is 6
        if (length < 6) {
            view?.showMessage(ApplicationContext.context.getString(R.string.error_gesture_minimum, 6))
            view?.setRetryEnabled(true)
        } else {
            this.gesture = gesture
            view?.setRetryEnabled(false)
            view?.close()

            goToNextStep()
        }
    }

    /**
     * The action is wired to onCompleted. If loading fails, only the error message is shown and
     * the action never runs.
     */
    fun loadUserInfoThen(action: Action0) {
        val userInfo = ServiceFactory.getServiceFactory().authenticationService.userInfo
        view?.showTitle(R.string.loading)
        ApplicationContext.addSubscription(subscription, userInfo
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
            // This throws if userInfo is null. The same mode keeps the current setup; any other
            // mode switches it with the entered gesture or PIN.
            if (activationPresenter.userInfo!!.authenticationMode == authenticationMode) {
                activationPresenter.loadUserInfoThen(KeepAuthenticationModeAction(activationPresenter))
            }
            else activationPresenter.loadUserInfoThen(ChangeAuthenticationModeAction(activationPresenter, authenticationMode, gestureOrPin))
        }

        @JvmStatic
        fun refreshUserInfo(activationPresenter: ActivationPresenter) {
            val serviceFactory = ServiceFactory.getServiceFactory()
            val userInfo = serviceFactory.authenticationService.userInfo
            // The result is delayed by 2 seconds and delivered on a background thread, not the
            // main thread. Errors are dropped by IgnoreThrowableHandler.
            val delayed = userInfo
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .delay(2, TimeUnit.SECONDS, Schedulers.computation())

            ApplicationContext.addSubscription(activationPresenter.subscription, delayed.subscribe(RegisteredUserInfoHandler(activationPresenter), IgnoreThrowableHandler))
        }
    }
}
