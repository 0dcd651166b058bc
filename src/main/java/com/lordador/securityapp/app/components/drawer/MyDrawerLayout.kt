package com.lordador.securityapp.app.components.drawer

import android.content.Context
import android.support.v4.widget.DrawerLayout
import android.util.AttributeSet

/**
 * The drawer layout of the main screen; MainActivity opens, closes and locks it.
 */
class MyDrawerLayout : DrawerLayout {

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle)
}
