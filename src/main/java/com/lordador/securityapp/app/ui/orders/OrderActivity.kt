/*
 * Hosts OrderFragment in a layout with a toolbar titled with the orders list title. The launching
 * intent's extras, which should carry the Order under orderExtraKey, become the fragment's
 * arguments. The fragment is added only when there is no saved state, because on recreation the
 * fragment manager restores the existing one.
 */
package com.lordador.securityapp.app.ui.orders

import android.os.Bundle
import android.support.v4.app.Fragment
import com.lordador.securityapp.R
import com.lordador.securityapp.app.components.base.BaseActivtyWithAuthentication

class OrderActivity: BaseActivtyWithAuthentication() {
    companion object {
        /**
         * Key under which OrderFragment reads the Order parcelable from its arguments.
         */
        val orderExtraKey = javaClass.canonicalName + ".order"
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.base_fragment_activity_w_toolbar)
    }

    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        showTitleResource(R.string.orders_list_title)

        if (savedInstanceState == null) {
            val fragment: Fragment = OrderFragment()
            fragment.arguments = intent.extras
            replaceFragment(R.id.container, fragment)
        }
    }
}
