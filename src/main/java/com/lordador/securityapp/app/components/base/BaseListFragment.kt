/*
 * Base fragment that inflates its layout in onCreateView and wires the RecyclerView with a
 * vertical LinearLayoutManager. Subclasses change the layout, the RecyclerView id or the divider
 * by overriding the three open properties, and get onListDestroy after the view is destroyed.
 */
package com.lordador.securityapp.app.components.base

import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import app.security.BottomDividerItemDecoration

import app.shared.SharedContext

import com.lordador.securityapp.R

open class BaseListFragment: BaseFragment() {

    open val layoutResId: Int
        get() = R.layout.base_list_fragment

    open val recyclerViewId : Int
        get() = R.id.recyclerView

    open val hasDivider: Boolean get() = false

    /**
     * Set in setupRecyclerView; reading it before onCreateView has run throws
     * UninitializedPropertyAccessException.
     */
    lateinit var recyclerView : RecyclerView

    fun setupRecyclerView(view: View){
        recyclerView = view.findViewById<View>(recyclerViewId) as RecyclerView
        recyclerView.apply {
            layoutManager = LinearLayoutManager(activity)
            // With no item animator, item changes are shown without animation.
            itemAnimator = null
            if (hasDivider) {
                val divider = BottomDividerItemDecoration(ContextCompat.getDrawable(SharedContext.context, R.drawable.divider))
                recyclerView.addItemDecoration(divider)
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(layoutResId, container, false)
        setupRecyclerView(view)
        return view
    }

    override fun onDestroyView() {
        super.onDestroyView()
        onListDestroy()
    }

    open fun onListDestroy() {

    }
}
