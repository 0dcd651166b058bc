package app.ui.orders.tan

import com.lordador.securityapp.app.data.api.model.Order
import k.n.b_2

/**
 * Shows a fetched order, or nothing once the presenter is cleared.
 */
class OrderTanAckSuccessCallback(val presenter: OrderTanAckPresenter) : b_2<Order> {
    override fun call(order: Order) {
        (presenter.item as OrderTanAckView?)?.showOrder(order)
    }
}
