/*
 * Shows the detail entries of one Order as a list, with a footer holding the current SecureTAN,
 * and acts as the view for OrderTanAckPresenter. onViewCreated reads the order from the arguments,
 * builds OrderDetailsAdapter, wires row clicks to open OrderDetailsActivity, and hides the loading
 * overlay. The presenter callbacks update and showOrder refresh the footer, and showOrder also
 * swaps the adapter's order. showInitialTan closes the host activity, and showError shows a dialog
 * only when errors are present.
 */
package com.lordador.securityapp.app.ui.orders

import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.lordador.securityapp.R
import com.lordador.securityapp.app.Session
import com.lordador.securityapp.app.components.base.mvp.BaseMVPLoadingListFragment
import com.lordador.securityapp.app.components.orders.OrderStatusView
import com.lordador.securityapp.app.data.api.Errors
import com.lordador.securityapp.app.data.api.model.NotificationType
import com.lordador.securityapp.app.data.api.model.Order
import com.lordador.securityapp.app.data.api.model.OrderDetails
import com.lordador.securityapp.app.data.api.model.TanStatusCode
import com.lordador.securityapp.app.ui.orders.details.OrderDetailsActivity
import app.security.DividerAdapter
import app.security.DividerViewHolder
import app.callback.action.showSimpleDialog
import app.ui.orders.tan.OrderTanAckPresenter
import app.ui.orders.tan.OrderTanAckView
import kotlinx.android.synthetic.main.fragment_order.*
import app.shared.SharedContext


class OrderFragment: BaseMVPLoadingListFragment<OrderTanAckPresenter>(), OrderTanAckView {

    /**
     * Null until onViewCreated runs.
     */
    var adapter: OrderDetailsAdapter? = null

    interface OnOrderDetailsClickListener {
        fun onDetailsClick(details: OrderDetails)
    }

    class OrderViewHolder(view: View): DividerViewHolder(view) {
        val titleView: TextView = itemView.findViewById(R.id.title)
        val textView: TextView = itemView.findViewById(R.id.text)
        val statusView: OrderStatusView = itemView.findViewById(R.id.status)
    }

    /**
     * order is mutable so showOrder can replace it. The row count always follows
     * order.orderDetails.
     */
    class OrderDetailsAdapter(var order: Order): DividerAdapter<DividerViewHolder>() {

        var listener: OrderFragment.OnOrderDetailsClickListener? = null

        override fun getItemCount(): Int {
            return order.orderDetails.size
        }

        override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
            val holder = viewHolder as OrderViewHolder
            super.bindDivider(holder, position)

            // Only the first row shows the status view. A missing tanStatusCode is shown as
            // Initial.
            if (position == 0) {
                holder.statusView.status = order.tanStatusCode ?: TanStatusCode.Initial
            } else {
                holder.statusView.visibility = View.GONE
            }

            holder.titleView.text = order.orderDetails[position].title
            val subTitle = order.orderDetails[position].subTitle
            val detail = order.orderDetails[position].summary
            // With subtitle "A" and summary "B" the text is "A\nB". With only one of them, that
            // value alone is shown. With neither, the text is cleared so a recycled row drops its
            // old text.
            if ((subTitle != null) && (detail != null)) {
                holder.textView.text = subTitle + "\n" + detail
            } else if (subTitle != null){
                holder.textView.text = subTitle
            } else if(detail != null) {
                holder.textView.text = detail
            } else {
                holder.textView.text = ""
            }

            // The lambda captures the bound position. The listener is read when the click happens,
            // so it may be set after binding.
            holder.itemView?.setOnClickListener {
                listener?.onDetailsClick(order.orderDetails[position])
            }
        }

        /**
         * A divider is also drawn below the last row.
         */
        override fun shouldShowLastDivider(): Boolean {
            return true
        }

        /**
         * The row layout is attached to container, while the holder wraps parent, so the title,
         * text and status views are looked up under parent.
         */
        override fun createItemHolder(parent: ViewGroup, container: ViewGroup, viewType: Int): DividerViewHolder {
            LayoutInflater.from(SharedContext.context).inflate(R.layout.listitem_order, container, true)
            return OrderViewHolder(parent)
        }
    }

    override fun createPresenter(): OrderTanAckPresenter {
        return OrderTanAckPresenter()
    }

    override fun createContentView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_order, container, false)
    }

    /**
     * The footer is always made visible. secTAN changes only when a SecureTAN notification exists,
     * a null secureValue becomes an empty string, and with no notification the previous value
     * stays.
     */
    fun updateSecureTan() {
        footer.visibility = View.VISIBLE
        val notification = Session.instance.pushNotificationHandler.findNotification(NotificationType.SecureTAN)
        if (notification != null) {
            footer.secTAN = notification.secureValue ?: ""
        }
    }

    /**
     * Called by the presenter once this view is bound: the footer shows the latest SecureTAN.
     */
    override fun update() {
        updateSecureTan()
    }

    /**
     * A null errors value shows nothing.
     */
    override fun showError(errors: Errors?) {
        if (errors != null) {

            showSimpleDialog(activity,
                    SharedContext.getString(R.string.generic_error_title),
                    errors.getLocalizedErrorMessage(R.string.error_undefined_info),
                    SharedContext.getString(R.string.button_ok_title), null, true)
        }
    }

    override fun showOrder(order: Order) {
        updateSecureTan()
        // Before onViewCreated the adapter is null, so only the footer is updated.
        adapter?.order = order
        adapter?.notifyDataSetChanged()
    }

    override fun showInitialTan() {
        // Closes the host activity instead of refreshing the list.
        activity?.finish()
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The arguments must be present or !! throws. OrderActivity supplies them from its intent
        // extras.
        val order = arguments!!.getParcelable<Order>(OrderActivity.orderExtraKey)

        adapter = OrderDetailsAdapter(order)

        recyclerView.adapter = adapter

        // Each click opens the details screen with both the clicked entry and the whole order.
        adapter?.listener = object : OnOrderDetailsClickListener {
            override fun onDetailsClick(orderDetails: OrderDetails) {
                val intent = Intent(activity, OrderDetailsActivity::class.java)
                intent.putExtra(OrderDetailsActivity.ORDER_DETAIL_EXTRA, orderDetails)
                intent.putExtra(OrderDetailsActivity.ORDER_EXTRA, order)
                startActivity(intent)
            }
        }
        // The footer is filled at once, without waiting for a presenter callback.
        updateSecureTan()
        // The order comes with the arguments, so the loading overlay is hidden at once.
        hideLoadingOverlay()
    }



    override fun onDestroyView() {
        super.onDestroyView()
    }
}
