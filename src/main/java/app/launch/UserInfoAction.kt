/*
 * Rx action that forwards the received user info, possibly null, to LaunchWorkflow.handleUserInfo
 * along with its workflow.
 */
package app.launch

import com.lordador.securityapp.app.data.api.model.UserInfo
import rx.functions.Action1

internal class UserInfoAction<T>(private val workflow: LaunchWorkflow) : Action1<UserInfo?> {

    override fun call(userInfo: UserInfo?) {
        LaunchWorkflow.handleUserInfo(workflow, userInfo)
    }
}
