/*
 * On a click, hands the order detail at this position to the adapter's listener, if one is set.
 */
package app.ui.orders

import android.view.View
import com.lordador.securityapp.app.ui.orders.OrderFragment

class OrderClickListener(val holder: OrderFragment.OrderDetailsAdapter, val position: Int) : View.OnClickListener {
    override fun onClick(v: View) {
        holder.listener?.onDetailsClick(holder.order.orderDetails[position])
    }
}
