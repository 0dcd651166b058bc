/*
 * Action that only moves the presenter on by calling goToNextStep, and it takes no arguments.
 */
package app.ui.activation.mvp.actions

import com.lordador.securityapp.app.ui.activation.mvp.ActivationPresenter
import rx.functions.Action0

internal class PresenterRetryAction(private val presenter: ActivationPresenter) : Action0 {
    override fun call() {
        presenter.goToNextStep()
    }
}
