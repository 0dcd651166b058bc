/*
 * Rx action that stores the received token, possibly null, in the session. It then calls
 * NotificationActions.onTokenSaved with the workflow's activity.
 */
package app.launch

import app.notifications.NotificationActions
import com.lordador.securityapp.app.Session
import com.lordador.securityapp.app.data.api.model.Token
import rx.functions.Action1

internal class SaveTokenAction<T>(private val workflow: LaunchWorkflow) : Action1<Token?> {

    override fun call(token: Token?) {
        Session.getInstance().setToken(token)
        NotificationActions.onTokenSaved(workflow.activity)
    }
}
