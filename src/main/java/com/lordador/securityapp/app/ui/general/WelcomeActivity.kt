/*
 * Turns the video screen into a welcome page and records in SecurePreferences that it has been
 * seen. It reuses the layout that VideoActivity.onCreate sets up and reveals the welcome section,
 * the HTML text and a start button that closes the screen. Transitions are turned off, and the
 * title is left blank with no up button.
 */
package com.lordador.securityapp.app.ui.general

import android.os.Bundle
import android.text.Html
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import app.resources.ResourceIds
import app.security.SecurePreferences
import com.lordador.securityapp.R
import com.lordador.securityapp.app.Session
import com.lordador.securityapp.app.components.ButtonWithProgressView
import app.shared.SharedContext

class WelcomeActivity() : VideoActivity() {

    override fun overrideEnterAnimation() {
        // Passing 0 for both resources plays no animation on entry.
        overridePendingTransition(0, 0)
    }

    override fun overrideExitAnimation() {
        overridePendingTransition(0, 0)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        findViewById<ButtonWithProgressView>(ResourceIds.startButton).setText(R.string.welcome_button)
        findViewById<ButtonWithProgressView>(ResourceIds.startButton).setOnClickListener {
            // The start button only finishes this screen, which returns to whatever lies beneath
            // it in the back stack.
            finish()
        }
        // This must follow super.onCreate, because VideoActivity hides this section there.
        findViewById<RelativeLayout>(ResourceIds.welcome_layout).visibility = View.VISIBLE
        // Html.fromHtml renders the markup in the string resource as styled text.
        findViewById<TextView>(ResourceIds.welcomeText).setText(Html.fromHtml(SharedContext.getString(R.string.welcome_text)))

        // obtains the session instance before the flag is stored
        Session.instance
        // The flag is written on every creation, as the string "true" rather than a boolean.
        SecurePreferences.instance.put("welcomePageAlreadySeen", "true")
    }

    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)

        // This runs after the super call, so the empty text replaces the video title that
        // VideoActivity set.
        showTitleText("")
        supportActionBar?.setDisplayHomeAsUpEnabled(false)
    }

}
