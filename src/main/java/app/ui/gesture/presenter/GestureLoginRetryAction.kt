/*
 * Completion callback of plain gesture login that tells the bound view login is done.
 */
package app.ui.gesture.presenter
import rx.functions.Action0


class GestureLoginRetryAction(val presenter: GestureLoginPresenter) : Action0 {
    override fun call() {
        val view = presenter.item
        view?.onGestureLoginDone()
    }
}
