/*
 * Checks the screen shown when the stub server offers an update at launch. start resets the
 * harness, sets the offered version, the mandatory flag, title and notes, then launches
 * StartActivity in a new Screens and returns whatever comes on top. Optional updates show now and
 * later buttons and are not offered again right after later. Mandatory ones show only the store
 * button, and back does not move past them.
 */
package com.lordador.securityapp.app.ui.update

import android.app.Activity
import android.content.Intent
import android.webkit.WebView
import android.widget.TextView
import com.lordador.securityapp.R
import com.lordador.securityapp.StartActivity
import com.lordador.securityapp.app.ui.activation.ActivationActivity
import com.lordador.securityapp.testing.Activations
import com.lordador.securityapp.testing.AppHarness
import com.lordador.securityapp.testing.Screens
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.experimental.LazyApplication

/** J15: an offered update before the launch goes on: release notes, mandatory and optional, later. */
@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyApplication.LazyLoad.ON)
class UpdateInfoTest {

    private lateinit var screens: Screens

    @Before
    fun setUp() = AppHarness.reset()

    /** A new start of the app while the server offers this update; returns the screen it ends on. */
    private fun start(mandatory: Boolean, title: String? = "Version 99", notes: String? = "What's new:\n* faster unlock\n* new videos"): Activity {
        // Resetting inside start lets one test launch several times. The later choice still
        // carries over across that reset, as the second half of the first test shows.
        AppHarness.reset()
        AppHarness.server.setUpdateInfo("99.0", mandatory, title, notes)
        screens = Screens()
        screens.launch(StartActivity::class.java)
        return screens.follow()
    }

    private fun title(activity: Activity) = activity.findViewById<TextView>(R.id.toolbarTitle).text.toString()

    @Test
    fun optionalUpdateShowsItsNotesAndLaterContinuesAndIsRemembered() {
        val update = start(mandatory = false)
        assertTrue(update is UpdateInfoActivity)
        assertEquals("Version 99", title(update))
        assertTrue(Activations.visible(update, R.id.updateNowOptionalButton) && Activations.visible(update, R.id.updateLaterOptionalButton))
        assertFalse(Activations.visible(update, R.id.updateNowMandatoryButton))
        // The notes are read only once statusView has been hidden.
        assertTrue(AppHarness.idleUntil { !Activations.visible(update, R.id.statusView) })
        // The lines starting with "*" become a list.
        val notes = shadowOf(update.findViewById<WebView>(R.id.markDownView)).lastLoadDataWithBaseURL.data
        // The regex takes the text after each <li>, skipping an optional <p>, up to the next tag,
        // so each list item's text is compared on its own.
        assertEquals(listOf("faster unlock", "new videos"), Regex("<li>(?:<p>)?([^<]*)").findAll(notes).map { it.groupValues[1] }.toList())

        Activations.click(update, R.id.updateLaterOptionalButton)
        assertTrue(screens.follow() is ActivationActivity)

        // Right after "later" the optional update is not offered again, a mandatory one is.
        assertTrue(start(mandatory = false) is ActivationActivity)
        assertTrue(start(mandatory = true) is UpdateInfoActivity)
    }

    @Test
    fun mandatoryUpdateOffersOnlyTheStoreAndBackDoesNotContinue() {
        val update = start(mandatory = true, title = null)
        assertTrue(update is UpdateInfoActivity)
        // With no title from the server, the toolbar shows the app name instead.
        assertEquals(update.getString(R.string.app_name), title(update))
        assertTrue(Activations.visible(update, R.id.updateNowMandatoryButton))
        assertFalse(Activations.visible(update, R.id.updateNowOptionalButton) || Activations.visible(update, R.id.updateLaterOptionalButton))

        Activations.click(update, R.id.updateNowMandatoryButton)
        // The store intent is started for a result, so it is read from
        // nextStartedActivityForResult.
        val store = shadowOf(update).nextStartedActivityForResult.intent
        assertEquals(Intent.ACTION_VIEW, store.action)
        assertEquals("market://details?id=com.lordador.securityapp", store.dataString)

        // Back leaves StartActivity on top, not the activation screen that the optional path
        // reaches.
        update.onBackPressed()
        assertTrue(screens.follow() is StartActivity)
    }

    @Test
    fun missingReleaseNotesStillLeaveTheChoice() {
        // Null notes must not finish the screen once loading ends, and both choices stay
        // available.
        val update = start(mandatory = false, notes = null)
        assertTrue(AppHarness.idleUntil { !Activations.visible(update, R.id.statusView) })
        assertFalse(update.isFinishing)
        assertTrue(Activations.visible(update, R.id.updateNowOptionalButton) && Activations.visible(update, R.id.updateLaterOptionalButton))
    }
}
