/*
 * Completion callback of the setup flow: tells the view login is done, then resets the shared
 * fingerprint handler's flags.
 */
package app.ui.gesture.presenter

import com.lordador.securityapp.app.fingerprint.FingerprintHandler
import rx.functions.Action0

class FingerprintStopAction(val presenter: GestureLoginPresenter) : Action0 {
    override fun call() {
        val view = presenter.item
        view?.onGestureLoginDone()
        FingerprintHandler.sharedInstance.resetFlags()
    }
}
