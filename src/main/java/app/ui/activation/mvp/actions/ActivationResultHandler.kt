/*
 * Routes one activation result by its runtime type. A UserInfo is stored on the presenter. A
 * DeviceRegistration has its id saved in secure preferences under "deviceRegistration", and
 * RegistrationIntentService's sent-token state is cleared. Any other value, null included, is
 * ignored.
 */
package app.ui.activation.mvp.actions

import app.security.SecurePreferences
import com.lordador.securityapp.app.Session
import com.lordador.securityapp.app.data.api.model.DeviceRegistration
import com.lordador.securityapp.app.data.api.model.UserInfo
import com.lordador.securityapp.app.gcm.RegistrationIntentService
import com.lordador.securityapp.app.ui.activation.mvp.ActivationPresenter
import rx.functions.Action1

internal class ActivationResultHandler(private val presenter: ActivationPresenter) : Action1<Any> {
    override fun call(result: Any?) {
        if (result is UserInfo) {
            presenter.userInfo = result
        }
        if (result is DeviceRegistration) {
            Session.getInstance()
            SecurePreferences.instance.putString("deviceRegistration", result.id)
            RegistrationIntentService.clearSentToken()
        }
    }
}
