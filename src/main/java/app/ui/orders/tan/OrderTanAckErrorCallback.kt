/*
 * Turns a failed order fetch into Errors and shows them on the Ack presenter's view, if bound.
 */
package app.ui.orders.tan

import com.lordador.securityapp.app.data.api.Errors
import rx.functions.Action1

class OrderTanAckErrorCallback(val presenter: OrderTanAckPresenter) : Action1<Throwable> {
    override fun call(throwable: Throwable) {
        val errors = Errors.getErrors(throwable)
        presenter.item?.showError(errors)
    }
}
