/*
 * Shows either a logo or a title in the same toolbar spot. Each title method sets the text, then
 * hides the logo and shows the title view. showLogo does the reverse. GONE is used so the hidden
 * view takes no space.
 */
package com.lordador.securityapp.app.components.base

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import app.resources.ResourceIds
import com.lordador.securityapp.R

abstract class BaseActivityWithLogoToolbar : BaseActivityWithToolbar()
{
        override fun showTitleResource(textId: Int)
        {
                findViewById<TextView>(R.id.toolbarTitle).setText(textId)
                findViewById<ImageView>(ResourceIds.toolbarLogo).apply { visibility = View.GONE }
                findViewById<TextView>(ResourceIds.toolbarTitle).apply { visibility = View.VISIBLE }
        }

        override fun showTitleText(string: String)
        {
                findViewById<TextView>(R.id.toolbarTitle).text = string
                findViewById<ImageView>(ResourceIds.toolbarLogo).apply { visibility = View.GONE }
                findViewById<TextView>(ResourceIds.toolbarTitle).apply { visibility = View.VISIBLE }
        }

        fun showLogo()
        {
                findViewById<ImageView>(ResourceIds.toolbarLogo).apply { visibility = View.VISIBLE }
                findViewById<TextView>(ResourceIds.toolbarTitle).apply { visibility = View.GONE }
        }
}
