package app.ui.gesture.presenter

import com.lordador.securityapp.app.ui.authentication.gesture.mvp.ChangeGesturePresenter
import k.n.a_2

class ChangeGestureAction(val presenter: ChangeGesturePresenter) : a_2 {
    override fun call() {
        // Moves the presenter to its new-gesture state when called.
        presenter.setState(ChangeGesturePresenter.State.NewGestrue)
    }
}
