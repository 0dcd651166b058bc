package app.ui.orders.tan

import com.lordador.securityapp.app.data.api.Errors
import k.n.b_2

/**
 * Turns a failed order fetch into Errors for the bound view.
 */
class OrderTanAckErrorCallback(val presenter: OrderTanAckPresenter) : b_2<Throwable> {
    override fun call(throwable: Throwable) {
        val errors = Errors.getErrors(throwable)
        (presenter.item as OrderTanAckView?)?.showError(errors)
    }
}
