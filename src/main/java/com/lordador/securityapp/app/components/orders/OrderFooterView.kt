/*
 * Shows a secTAN value in the order_footer layout, which each constructor inflates into this view.
 */
package com.lordador.securityapp.app.components.orders

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import app.resources.ResourceIds
import com.lordador.securityapp.R

class OrderFooterView : RelativeLayout {

    var secTAN: String = ""
        set(value) {
            // The default empty string is never written to the view, so the text view changes only
            // when a value is assigned.
            field = value
            val view = findViewById<TextView>(ResourceIds.secTANValue)
            view.text = field
        }

    constructor(context: Context) : super(context) {
        View.inflate(context, R.layout.order_footer, this)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        View.inflate(context, R.layout.order_footer, this)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle) {
        View.inflate(context, R.layout.order_footer, this)
    }
}
