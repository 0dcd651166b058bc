/*
 * Switches the login mode to fingerprint. The fingerprint handler's flags are reset first, then
 * updateAuthenticationMode is called with the presenter's stored fingerprint value.
 */
package app.ui.activation.mvp.actions

import com.lordador.securityapp.app.data.api.model.UserInfo
import com.lordador.securityapp.app.ui.activation.mvp.ActivationPresenter
import rx.functions.Action0

internal class FingerprintModeAction(private val presenter: ActivationPresenter) : Action0 {
    override fun call() {
        presenter.fingerprintHandler.resetFlags()
        ActivationPresenter.updateAuthenticationMode(presenter, UserInfo.AuthenticationMode.FingerPrint, presenter.fingerprintValue)
    }
}
