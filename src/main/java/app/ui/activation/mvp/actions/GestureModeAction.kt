/*
 * Switches the login mode to gesture by passing the presenter's current gesture to
 * updateAuthenticationMode. Unlike the fingerprint action, it resets no handler flags.
 */
package app.ui.activation.mvp.actions

import com.lordador.securityapp.app.data.api.model.UserInfo
import com.lordador.securityapp.app.ui.activation.mvp.ActivationPresenter
import rx.functions.Action0

internal class GestureModeAction(private val presenter: ActivationPresenter) : Action0 {
    override fun call() {
        ActivationPresenter.updateAuthenticationMode(presenter, UserInfo.AuthenticationMode.Gesture, presenter.gesture)
    }
}
