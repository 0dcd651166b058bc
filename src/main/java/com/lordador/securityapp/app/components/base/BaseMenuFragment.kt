/*
 * Base for fragments tied to a menu entry: each resume casts the host to MainActivity, which
 * throws for any other host, and selects getMenuItemId() there.
 */
package com.lordador.securityapp.app.components.base

import app.ui.menu.Expandable

import com.lordador.securityapp.app.ui.MainActivity

abstract class BaseMenuFragment : BaseFragment(), Expandable {
    override fun isExpanded(): Boolean = false

    abstract fun getMenuItemId(): Int

    override fun onResume() {
        super.onResume()
        (activity as MainActivity).selectMenuItem(getMenuItemId())
    }

    override fun onDestroyView() {
        super.onDestroyView()
        onMenuDestroy()
    }

    open fun onMenuDestroy() {

    }
}
