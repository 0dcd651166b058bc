/*
 * Rx onNext callback that stores any emitted UserInfo in the session and ignores other items.
 */
package app.ui.gesture.presenter

import com.lordador.securityapp.app.Session
import com.lordador.securityapp.app.data.api.model.UserInfo
import rx.functions.Action1

object UserInfoSaver : Action1<Any?> {
    override fun call(t: Any?) {
        if (t is UserInfo) {
            Session.getInstance().userInfo = t
        }
    }
}
