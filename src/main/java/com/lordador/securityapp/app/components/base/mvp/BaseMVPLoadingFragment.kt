/*
 * Wraps the subclass's content view inside the loading_screen_container layout; onCreateView is
 * final, so subclasses supply only createContentView.
 */
package com.lordador.securityapp.app.components.base.mvp

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.ui.holder.BindingHolder
import com.lordador.securityapp.R

abstract class BaseMVPLoadingFragment<T : BindingHolder<*>> : BaseMVPFragment<T>() {

    abstract fun createContentView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View

    final override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val layout = inflater.inflate(R.layout.loading_screen_container, container, false) as ViewGroup
        // The content view must come back unattached, since addView throws for a view that already
        // has a parent; index 0 places it before the container's existing children.
        layout.addView(createContentView(inflater, layout, savedInstanceState), 0)
        return layout
    }
}
