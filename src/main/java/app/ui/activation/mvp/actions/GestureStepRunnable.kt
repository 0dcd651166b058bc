/*
 * Sets the owning handler's presenter to the Gesture step, for posting onto the main looper.
 */
package app.ui.activation.mvp.actions

import com.lordador.securityapp.app.ui.activation.mvp.ActivationPresenter

internal class GestureStepRunnable(private val handler: RegisteredUserInfoHandler) : Runnable {

    override fun run() {
        handler.presenter.step = ActivationPresenter.Step.Gesture
    }
}
