/*
 * Shows a fetched order on the Ack presenter's view, skipping it when no view is bound.
 */
package app.ui.orders.tan

import com.lordador.securityapp.app.data.api.model.Order
import rx.functions.Action1

class OrderTanAckSuccessCallback(val presenter: OrderTanAckPresenter) : Action1<Order> {
    override fun call(order: Order) {
        presenter.item?.showOrder(order)
    }
}
