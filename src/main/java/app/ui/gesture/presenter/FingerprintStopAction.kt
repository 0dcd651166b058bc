package app.ui.gesture.presenter

import com.lordador.securityapp.app.fingerprint.FingerprintHandler
import k.n.a_2

class FingerprintStopAction(val presenter: GestureLoginPresenter) : a_2 {
    override fun call() {
        val view = presenter.item as GestureLoginView?
        view?.onGestureLoginDone()
        // Resets the shared fingerprint handler flags after the view is notified.
        FingerprintHandler.sharedInstance.resetFlags()
    }
}
