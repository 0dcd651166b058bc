/*
 * Shared singleton handler that stores each emitted UserInfo in the Session and ignores every
 * other item.
 */
package app.login.fingerprint

import com.lordador.securityapp.app.Session
import com.lordador.securityapp.app.data.api.model.UserInfo
import rx.functions.Action1

object UserInfoUpdater : Action1<Any?> {
    override fun call(result: Any?) {
        if (result is UserInfo)
            Session.getInstance().userInfo = result
    }
}
