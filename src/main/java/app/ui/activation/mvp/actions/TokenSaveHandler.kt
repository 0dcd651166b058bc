/*
 * Saves a received Token in the session after clearing RegistrationIntentService's sent-token
 * state. A result that is not a Token makes the cast throw.
 */
package app.ui.activation.mvp.actions

import com.lordador.securityapp.app.Session
import com.lordador.securityapp.app.data.api.model.Token
import com.lordador.securityapp.app.gcm.RegistrationIntentService
import rx.functions.Action1

internal object TokenSaveHandler : Action1<Any> {
    override fun call(result: Any?) {
        val token = result as Token
        RegistrationIntentService.clearSentToken()
        Session.getInstance().setToken(token)
    }
}
