/*
 * Rx action that ends the current session when Session holds no user info, and otherwise leaves it
 * unchanged.
 */
package app.launch

import com.lordador.securityapp.app.Session
import rx.functions.Action0

object EnsureSessionAction : Action0 {
    override fun call() {
        val userInfo = Session.getInstance().userInfo
        if (userInfo == null) {
            Session.getInstance().endSession(null)
        }

    }
}
