package com.lordador.securityapp.app.components.base

import android.support.v4.app.Fragment
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.lordador.securityapp.R

/**
 * Base of the app's fragments.
 */
open class BaseFragment : Fragment() {

    /**
     * A title for the host's toolbar; 0 leaves the toolbar as it is.
     */
    open fun getTitleResId(): Int = 0

    /**
     * The view made by onCreateView. Throws IllegalStateException before it exists or after it
     * was destroyed.
     */
    fun requireView(): View {
        return view ?: throw IllegalStateException("Fragment $this did not return a View from onCreateView() or this was called before onCreateView().")
    }

    /**
     * A fragment with a title shows it in the toolbar in place of the logo.
     */
    override fun onResume() {
        super.onResume()
        val titleResId = getTitleResId()
        if (titleResId != 0) {
            activity?.findViewById<TextView>(R.id.toolbarTitle)?.apply {
                setText(titleResId)
                visibility = View.VISIBLE
            }
            activity?.findViewById<ImageView>(R.id.toolbarLogo)?.visibility = View.GONE
        }
    }
}
