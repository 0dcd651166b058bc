package app.ui.orders.tan

import app.ui.holder.Updatable
import com.lordador.securityapp.app.data.api.Errors
import com.lordador.securityapp.app.data.api.model.Order

/**
 * Updates the view that presents an [Order] received for a SecureTAN push notification.
 */
interface OrderTanView : Updatable {

    /**
     * Called with the order fetched for a non-initial TAN notification.
     */
    fun showOrder(order: Order)

    /**
     * Called for Initial status, without fetching an order.
     */
    fun showInitialTan()

    /**
     * Called with the errors from a failed order fetch.
     */
    fun showError(errors: Errors?)
}
