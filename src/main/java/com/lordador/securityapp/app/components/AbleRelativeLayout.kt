package com.lordador.securityapp.app.components

import android.content.Context
import android.util.AttributeSet
import android.widget.RelativeLayout

/**
 * A RelativeLayout whose children can be enabled and disabled together.
 */
class AbleRelativeLayout : RelativeLayout {

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    /**
     * Setting it enables or disables every child; the layout's own enabled state is left as it is.
     */
    var isChildrenEnabled: Boolean = true
        set(value) {
            field = value
            for (i in 0 until childCount) {
                getChildAt(i).isEnabled = value
            }
        }
}
