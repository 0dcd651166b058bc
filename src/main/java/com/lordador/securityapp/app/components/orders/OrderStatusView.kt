/*
 * Shows the TAN status of an order using the order_status layout, which every constructor
 * inflates. All display work happens in the status setter. It shows the view and resets the text
 * color, then picks the message and color for each TanStatusCode, and for Initial it hides the
 * view again.
 */
package com.lordador.securityapp.app.components.orders

import android.content.Context
import android.text.Html
import android.util.AttributeSet
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import app.resources.ResourceIds
import app.shared.SharedContext
import com.lordador.securityapp.R
import com.lordador.securityapp.app.data.api.model.TanStatusCode

class OrderStatusView : RelativeLayout {

    /**
     * The default Initial is not applied to the view, so visibility and text follow the layout
     * until the first assignment.
     */
    var status = TanStatusCode.Initial
        set(value) {
            field = value
            // Every assignment makes the view visible. Only Initial (still waiting for the TAN)
            // hides it again.
            visibility = View.VISIBLE
            // The color is reset to black first, so the error color from Wrong or Expired
            // does not persist.
            findViewById<TextView>(ResourceIds.statusTextView).setTextColor(
                    context.resources.getColor(R.color.black))
            // The texts come from string resources parsed as HTML, so any markup in them is
            // rendered rather than shown literally.
            when (status) {
                TanStatusCode.Used -> {
                    findViewById<TextView>(ResourceIds.statusTextView).text = Html.fromHtml(SharedContext.getString(R.string.orders_status_used_text))
                }
                TanStatusCode.Wrong -> {
                    findViewById<TextView>(ResourceIds.statusTextView).setTextColor(
                            context.resources.getColor(R.color.colorError))
                    findViewById<TextView>(ResourceIds.statusTextView).text = Html.fromHtml(SharedContext.getString(R.string.orders_status_wrong_text))
                }
                TanStatusCode.Expired -> {
                    findViewById<TextView>(ResourceIds.statusTextView).setTextColor(
                            context.resources.getColor(R.color.colorError))
                    findViewById<TextView>(ResourceIds.statusTextView).text = Html.fromHtml(SharedContext.getString(R.string.orders_status_expired_text))
                }
                // Initial leaves the previous status text in place and only hides it.
                TanStatusCode.Initial -> visibility = View.GONE
            }
        }

    constructor(context: Context) : super(context) {
        View.inflate(context, R.layout.order_status, this)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        View.inflate(context, R.layout.order_status, this)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle) {
        View.inflate(context, R.layout.order_status, this)
    }
}
