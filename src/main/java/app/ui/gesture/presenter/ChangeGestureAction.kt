/*
 * Action0 that, when called, moves the given ChangeGesturePresenter to its NewGestrue state.
 */
package app.ui.gesture.presenter

import com.lordador.securityapp.app.ui.authentication.gesture.mvp.ChangeGesturePresenter
import rx.functions.Action0

class ChangeGestureAction(val presenter: ChangeGesturePresenter) : Action0 {
    override fun call() {
        presenter.setState(ChangeGesturePresenter.State.NewGestrue)
    }
}
