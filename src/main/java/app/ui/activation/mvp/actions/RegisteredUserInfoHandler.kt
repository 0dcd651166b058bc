/*
 * Stores fetched user info on the presenter. A Registered server status moves the flow to the
 * Gesture step; any other status asks the presenter to refresh the user info again.
 */
package app.ui.activation.mvp.actions

import android.os.Handler
import android.os.Looper
import com.lordador.securityapp.app.data.api.model.UserInfo
import com.lordador.securityapp.app.ui.activation.mvp.ActivationPresenter
import rx.functions.Action1

internal class RegisteredUserInfoHandler(internal val presenter: ActivationPresenter) : Action1<Any> {
    override fun call(result: Any?) {
        val info = result as UserInfo
        presenter.userInfo = info
        if (info.serverStatus === UserInfo.StatusCode.Registered) {
            // The step is set directly only on the main thread. From any other thread, the change
            // is posted to the main looper through GestureStepRunnable.
            if (Looper.myLooper() == Looper.getMainLooper())
                presenter.step = ActivationPresenter.Step.Gesture
            else {
                val handler = Handler(Looper.getMainLooper())
                handler.post(GestureStepRunnable(this))
            }
        } else
            ActivationPresenter.refreshUserInfo(presenter)
    }
}
