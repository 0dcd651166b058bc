/*
 * Rebuilds the presenter's step list from freshly loaded user info and picks the starting step.
 * The list is cleared first, so each call replaces the previous plan. An Active status ends in a
 * forced new activation, a light activation or a cancel. Registered starts at Gesture. Any other
 * status starts by waiting and triggers another refresh.
 */
package app.ui.activation.mvp.actions

import android.app.Activity
import com.lordador.securityapp.app.Session
import com.lordador.securityapp.app.data.api.Errors
import com.lordador.securityapp.app.data.api.model.UserInfo
import com.lordador.securityapp.app.fingerprint.FingerprintHandler
import com.lordador.securityapp.app.ui.activation.mvp.ActivationPresenter
import com.lordador.securityapp.app.utils.AndroidUtils
import app.launch.LaunchWorkflow
import rx.functions.Action1

internal class UserInfoStatusHandler(private val presenter: ActivationPresenter) : Action1<Any> {
    override fun call(result: Any?) {
        val info = result as UserInfo
        presenter.userInfo = info
        presenter.steps.clear()
        if (info.serverStatus === UserInfo.StatusCode.Active) {
            // An active account with no stored device registration clears the session, and the
            // view finishes with the new-activation-required code.
            if (AndroidUtils.isEmpty(Session.getInstance().deviceRegistration)) {
                Session.getInstance().clearSession()
                val errors = Errors.getErrors(Errors.ErrorType.NewActivationNecessary)
                val view = presenter.view
                view?.finishWithResult(LaunchWorkflow.RESULT_CODE_NEW_ACTIVATION_REQUIRED, errors)
            } else {
                // Light activation adds Migration20Hint when AndroidUtils.isEmpty holds for the
                // migrated software version. Then come Gesture and GestureConfirmation, then
                // AuthenticationMode unless the fingerprint state is NotAvailabe, then Finish. The
                // first entry becomes the step, e.g. with no migrated version and no fingerprint:
                // Migration20Hint, Gesture, GestureConfirmation, Finish, starting at
                // Migration20Hint.
                if (presenter.requiresActivation(info)) {
                    presenter.mode = ActivationPresenter.Mode.LightActivation
                    if (AndroidUtils.isEmpty(presenter.userInfo!!.migratedSoftware?.softwareVersion))
                        presenter.steps.add(ActivationPresenter.Step.Migration20Hint)
                    presenter.steps.add(ActivationPresenter.Step.Gesture)
                    presenter.steps.add(ActivationPresenter.Step.GestureConfirmation)
                    if (presenter.fingerprintState !== FingerprintHandler.State.NotAvailabe)
                        presenter.steps.add(ActivationPresenter.Step.AuthenticationMode)
                    presenter.steps.add(ActivationPresenter.Step.Finish)
                    presenter.step = presenter.steps.first()
                } else {
                    // No activation is required, so the view finishes as cancelled with no errors.
                    val view = presenter.view
                    view?.finishWithResult(Activity.RESULT_CANCELED, null)
                }
            }
        } else if (info.serverStatus === UserInfo.StatusCode.Registered) {
            // The Registered plan is Gesture, GestureConfirmation, ActivationCode,
            // AuthenticationMode when fingerprint is not NotAvailabe, then Finish, and the step is
            // set straight to Gesture.
            presenter.steps.add(ActivationPresenter.Step.Gesture)
            presenter.steps.add(ActivationPresenter.Step.GestureConfirmation)
            presenter.steps.add(ActivationPresenter.Step.ActivationCode)
            if (presenter.fingerprintState !== FingerprintHandler.State.NotAvailabe)
                presenter.steps.add(ActivationPresenter.Step.AuthenticationMode)
            presenter.steps.add(ActivationPresenter.Step.Finish)
            presenter.step = ActivationPresenter.Step.Gesture
        } else {
            // Any other status puts WaitingForActivation ahead of the Registered plan, starts
            // there, and asks the presenter to refresh the user info.
            presenter.steps.add(ActivationPresenter.Step.WaitingForActivation)
            presenter.steps.add(ActivationPresenter.Step.Gesture)
            presenter.steps.add(ActivationPresenter.Step.GestureConfirmation)
            presenter.steps.add(ActivationPresenter.Step.ActivationCode)
            if (presenter.fingerprintState !== FingerprintHandler.State.NotAvailabe)
                presenter.steps.add(ActivationPresenter.Step.AuthenticationMode)
            presenter.steps.add(ActivationPresenter.Step.Finish)
            presenter.step = ActivationPresenter.Step.WaitingForActivation
            ActivationPresenter.refreshUserInfo(presenter)
        }
    }
}
