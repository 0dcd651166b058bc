/*
 * Hosts the order details screen in a toolbar layout: it sets the title and, on a fresh start,
 * places an OrderDetailsFragment in the container with the launching intent's extras as its
 * arguments. The companion keys name the extras that the fragment reads from those arguments.
 */
package com.lordador.securityapp.app.ui.orders.details

import android.os.Bundle

import com.lordador.securityapp.R
import com.lordador.securityapp.app.components.base.BaseActivtyWithAuthentication

class OrderDetailsActivity : BaseActivtyWithAuthentication(){
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.base_fragment_activity_w_toolbar)
    }

    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)

        showTitleResource(R.string.orders_details_title)

        // After recreation the framework restores the fragment that was added before, so adding it
        // again only on a null saved state keeps a second copy out of the container.
        if (savedInstanceState == null) {
            // Display the fragment as the main content.
            replaceFragment(
                containerView = R.id.container,
                fragment = OrderDetailsFragment().apply {
                    arguments = intent.extras
                }
            )
        }
    }

    companion object {
        // Extra keys are prefixed with the companion object's class name
        val ORDER_EXTRA = javaClass.canonicalName + ".order"
        val ORDER_DETAIL_EXTRA = javaClass.canonicalName + ".orderdetail"
    }
}
