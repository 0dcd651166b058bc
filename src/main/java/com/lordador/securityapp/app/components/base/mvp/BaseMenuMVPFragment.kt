/*
 * Base fragment whose resume, after the normal presenter setup, selects the first menu item of
 * MainActivity, shows the toolbar logo and hides the toolbar title; it always reports itself as
 * not expanded.
 */
package com.lordador.securityapp.app.components.base.mvp

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import app.resources.ResourceIds
import app.ui.holder.BindingHolder
import app.ui.menu.Expandable
import com.lordador.securityapp.app.ui.MainActivity

abstract class BaseMenuMVPFragment<T : BindingHolder<*>> : BaseMVPFragment<T>(), Expandable {

    open val mainActivity: MainActivity
        get() = activity as MainActivity

    override fun onResume() {
        super.onResume()

        mainActivity.selectMenuItem(0)

        (mainActivity.findViewById<View>(ResourceIds.toolbarLogo) as ImageView).visibility = View.VISIBLE
        (mainActivity.findViewById<View>(ResourceIds.toolbarTitle) as TextView).visibility = View.GONE
    }

    override fun isExpanded(): Boolean {
        return false
    }
}
