package com.lordador.securityapp.app.components.drawer

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

/**
 * The drawer pane of MyDrawerLayout; it holds the side menu.
 */
class MyDrawerChildLayout : FrameLayout {

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)
}
