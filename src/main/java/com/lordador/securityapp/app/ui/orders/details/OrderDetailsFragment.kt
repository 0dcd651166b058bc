/*
 * Shows one order as a list: a header row with the TAN status and detail title, then one row for
 * each sorted attribute, plus a footer driven by a pending SecureTAN push notification.
 * onViewCreated reads the order and its details from the arguments, builds the adapter and
 * refreshes the footer. Later presenter callbacks go through showOrder or update, which swap in a
 * new order or re-check the footer, while showInitialTan closes the host activity. Errors appear
 * as a simple dialog, and a null error shows nothing.
 */
package com.lordador.securityapp.app.ui.orders.details

import android.os.Bundle
import android.support.v7.widget.RecyclerView
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView

import app.callback.action.showSimpleDialog
import app.security.DividerAdapter
import app.security.DividerViewHolder
import app.ui.orders.tan.OrderTanPresenter
import app.ui.orders.tan.OrderTanView

import app.shared.SharedContext

import com.lordador.securityapp.R
import com.lordador.securityapp.app.Session
import com.lordador.securityapp.app.components.base.mvp.BaseMVPLoadingListFragment
import com.lordador.securityapp.app.components.orders.OrderFooterView
import com.lordador.securityapp.app.components.orders.OrderStatusView
import com.lordador.securityapp.app.data.api.Errors
import com.lordador.securityapp.app.data.api.model.NotificationType
import com.lordador.securityapp.app.data.api.model.Order
import com.lordador.securityapp.app.data.api.model.OrderDetails
import com.lordador.securityapp.app.data.api.model.TanStatusCode

class OrderDetailsFragment : BaseMVPLoadingListFragment<OrderTanPresenter>(), OrderTanView {
    /**
     * These values are what getItemViewType returns and what createItemHolder compares against to
     * choose a layout.
     */
    enum class ViewTypes(val value: Int) {
        Header(0), Attribute(1)
    }

    /**
     * Stays null until onViewCreated runs while attached to an activity, so every other use goes
     * through a safe call.
     */
    var adapter: OrderDetailsAdapter? = null

    override fun createPresenter(): OrderTanPresenter {
        return OrderTanPresenter()
    }

    override fun createContentView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_order_details, container, false)
    }

    /**
     * The footer changes only when a SecureTAN notification exists; otherwise it keeps its current
     * state. It is shown only for the Initial TAN status and at most one detail, so an order with
     * 2 details hides it. view!! throws if this runs without a view.
     */
    fun updateFooter(order: Order) {
        val notification =
            Session.getInstance().pushNotificationHandler.findNotification(NotificationType.SecureTAN)
        if (notification != null) {
            view!!.findViewById<OrderFooterView>(R.id.footer).let { footer ->
                footer.secTAN = notification.secureValue ?: ""
                if (notification.tanStatusCode == TanStatusCode.Initial) {
                    footer.visibility =
                        if (order.orderDetails.size <= 1) View.VISIBLE else View.GONE
                }else{
                    footer.visibility = View.GONE
                }
            }
        }
    }

    /**
     * Refreshes the footer for the order shown; nothing before the adapter exists.
     */
    override fun update() {
        adapter?.let { updateFooter(it.order) }
    }

    override fun showError(errors: Errors?) {
        errors?.let {
            showSimpleDialog(
                activity,
                SharedContext.getString(R.string.generic_error_title),
                it.getLocalizedErrorMessage(R.string.error_undefined_info),
                SharedContext.getString(R.string.button_ok_title),
                null,
                true
            )
        }
    }

    override fun showOrder(order: Order) {
        updateFooter(order)
        // The adapter's order is replaced, but its orderDetails stays the object taken from the
        // arguments.
        adapter?.order = order
        adapter?.notifyDataSetChanged()
    }

    override fun showInitialTan() {
        activity?.finish()
    }

    class OrderDetailsAdapter(var order: Order, val orderDetails: OrderDetails) :
        DividerAdapter<DividerViewHolder>() {
        override fun getItemCount(): Int {
            // The extra row is the header at position 0, so 3 attributes give 4 rows.
            return this.orderDetails.sortedAttributes.size + 1
        }

        override fun getItemViewType(position: Int): Int {
            if (position == 0) {
                return ViewTypes.Header.value
            } else {
                return ViewTypes.Attribute.value
            }
        }

        /**
         * The divider also appears under the last row.
         */
        override fun shouldShowLastDivider(): Boolean {
            return true
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val viewHolder = holder as DividerViewHolder
            // Each row gets its divider bound before its content, whatever its type.
            super.bindDivider(viewHolder, position)

            if (viewHolder is HeaderViewHolder) {
                // A missing status code is shown as Initial.
                viewHolder.status.status = this.order.tanStatusCode ?: TanStatusCode.Initial
                viewHolder.title.text = this.orderDetails.detailTitle
            } else if (viewHolder is AttributeViewHolder) {
                // Subtracting 1 skips the header, so position 1 maps to attribute 0.
                val attribute = this.orderDetails.sortedAttributes[position - 1]
                viewHolder.title.text = attribute.label
                // Attribute values are rendered as HTML markup, not as plain text.
                viewHolder.text.text = Html.fromHtml(attribute.value)
            }
        }

        /**
         * The row layout is inflated into container and attached there, while the holder is built
         * on parent and finds its title, status or text views by id.
         */
        override fun createItemHolder(parent: ViewGroup, container: ViewGroup, viewType: Int): DividerViewHolder {
            if(viewType == ViewTypes.Header.value) {
                LayoutInflater.from(SharedContext.context).inflate(R.layout.listitem_order_header, container, true)
                return HeaderViewHolder(parent)
            } else {
                LayoutInflater.from(SharedContext.context).inflate(R.layout.listitem_order_attribute, container, true)
                return AttributeViewHolder(parent)
            }
        }
    }

    /**
     * Both views are looked up once, when the holder is constructed.
     */
    class HeaderViewHolder(view: View): DividerViewHolder(view){
        var title: TextView = itemView.findViewById(R.id.title)
        var status: OrderStatusView = itemView.findViewById(R.id.status)
    }

    class AttributeViewHolder(view: View): DividerViewHolder(view){
        var title: TextView = itemView.findViewById(R.id.title)
        var text: TextView = itemView.findViewById(R.id.text)
    }



    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // arguments!! throws when the fragment has no arguments. If the detail extra is absent,
        // the details fall back to SharedContext.getFirstOrderDetails over the order's own list.
        val order = arguments!!.getParcelable<Order>(OrderDetailsActivity.ORDER_EXTRA)
        val orderDetails = arguments!!.getParcelable<OrderDetails>(OrderDetailsActivity.ORDER_DETAIL_EXTRA)
            ?: SharedContext.getFirstOrderDetails(order.orderDetails)

        // Without an activity no adapter is created, and update and showOrder then leave the list
        // untouched.
        if (activity != null) {
            this.adapter = OrderDetailsAdapter(
                order,
                orderDetails
            )
            recyclerView.adapter = this.adapter
        }
        updateFooter(order)
        // The data comes straight from the arguments with no load step, so the loading overlay is
        // hidden right away.
        view!!.findViewById<FrameLayout>(R.id.loading_view_overlay).visibility = View.GONE
    }

    override val layoutResId: Int
        get() = R.id.recyclerView

    override val hasDivider: Boolean
        get() = false
}
