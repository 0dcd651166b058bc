package app.ui.activation.mvp.actions

import com.lordador.securityapp.app.ui.activation.mvp.ActivationPresenter
import rx.functions.Action0

/**
 * Same as PresenterRetryAction: it advances to the next step.
 */
internal class PresenterRetryAction2(private val presenter: ActivationPresenter) : Action0 {
    override fun call() {
        presenter.goToNextStep()
    }
}
