package app.ui.gesture.presenter

import k.n.a_2

class GestureLoginRetryAction(val presenter: GestureLoginPresenter) : a_2 {
    override fun call() {
        // Tells the bound view, if any, that gesture login is done.
        val view = presenter.item as GestureLoginView?
        view?.onGestureLoginDone()
    }
}
