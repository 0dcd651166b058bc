/*
 * Builds list fragments inside the loading_empty_screen_container layout, content first and then
 * setupRecyclerView on the whole container; hideLoadingOverlay hides the overlay afterwards.
 */
package com.lordador.securityapp.app.components.base.mvp

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import app.resources.ResourceIds
import app.ui.holder.BindingHolder
import com.lordador.securityapp.R

abstract class BaseMVPLoadingListFragment<T : BindingHolder<*>> : BaseMVPListFragment<T>() {

    abstract fun createContentView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View

    final override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val layout = inflater.inflate(R.layout.loading_empty_screen_container, container, false) as ViewGroup
        // Content must come back unattached and lands at index 0, ahead of the container's own
        // children.
        layout.addView(createContentView(inflater, layout, savedInstanceState), 0)
        // setupRecyclerView gets the container only after the content view is in place.
        setupRecyclerView(layout)
        return layout
    }

    fun hideLoadingOverlay() {
        // view!! throws if this is called before onCreateView or after the view is destroyed; the
        // cast also fails if no view with that id exists.
        val loadingOverlay = view!!.findViewById<View>(ResourceIds.loading_view_overlay) as FrameLayout
        loadingOverlay.visibility = View.GONE
    }
}
