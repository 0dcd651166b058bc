/*
 * List variant of the same presenter lifecycle: a new presenter from createPresenter in
 * onViewCreated, set(this) in onResume before the base resume, and clear after the base pause.
 */
package com.lordador.securityapp.app.components.base.mvp

import android.os.Bundle
import android.view.View
import app.ui.holder.BindingHolder
import app.ui.holder.Bindable
import com.lordador.securityapp.app.components.base.BaseListFragment

abstract class BaseMVPListFragment<T : BindingHolder<*>> : BaseListFragment(), Bindable {
    lateinit var presenter: T

    abstract fun createPresenter(): T

    override fun onPause() {
        super.onPause()
        presenter.clear()
    }

    override fun onResume() {
        presenter.set(this)
        super.onResume()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A recreated view replaces the earlier presenter with a fresh one.
        presenter = createPresenter()
    }
}
