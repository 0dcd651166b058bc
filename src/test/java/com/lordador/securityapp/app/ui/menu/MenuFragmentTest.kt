/*
 * Drives the side menu of a MainActivity opened through Home under Robolectric, with
 * AppHarness.reset clearing state before each test. Clicks go through Home.clickMenu by the
 * entry's string resource. Entries that swap fragments are checked through the fragment in the
 * main container. Entries that start activities are checked through the shadow's next started
 * intent. The expand and collapse test reads rows back through Home.menuRow and checks bold titles
 * and selection. The logout test takes the session's access token, confirms the stub server
 * accepts it, waits until the server rejects it, then unlocks with the gesture.
 */
package com.lordador.securityapp.app.ui.menu

import android.graphics.Typeface
import android.os.Looper
import android.widget.TextView
import com.lordador.securityapp.R
import com.lordador.securityapp.app.Session
import com.lordador.securityapp.app.ui.MainActivity
import com.lordador.securityapp.app.ui.authentication.gesture.ChangeGestureActivity
import com.lordador.securityapp.app.ui.authentication.gesture.VerifyGestureActivity
import com.lordador.securityapp.app.ui.general.ContactActivity
import com.lordador.securityapp.app.ui.general.ImprintActivity
import com.lordador.securityapp.app.ui.general.VideoActivity
import com.lordador.securityapp.app.ui.general.help.FAQActivity
import com.lordador.securityapp.app.ui.general.help.HelpActivity
import com.lordador.securityapp.app.ui.settings.AccessSettingsFragment
import com.lordador.securityapp.app.ui.settings.TimeoutSettingsFragment
import com.lordador.securityapp.app.ui.start.MainFragment
import com.lordador.securityapp.testing.Activations
import com.lordador.securityapp.testing.AppHarness
import com.lordador.securityapp.testing.Home
import com.lordador.securityapp.testing.ServerTokens
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.experimental.LazyApplication
import java.time.Duration

/** J6: the side menu; J19: logout. */
@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyApplication.LazyLoad.ON)
class MenuFragmentTest {

    @Before
    fun setUp() = AppHarness.reset()

    /**
     * The fragment that currently fills the main container, or null when none has been added
     * there.
     */
    private fun content(main: MainActivity) = main.supportFragmentManager.findFragmentById(R.id.main_fragment_container)

    /** The screen an entry starts. */
    private fun opens(main: MainActivity, title: Int): String? {
        // Clearing first means nextStartedActivity can only come from this click. When the click
        // starts no activity, the method returns null and the caller's assertEquals fails instead
        // of matching an earlier intent.
        shadowOf(main).clearNextStartedActivities()
        Home.clickMenu(main, title)
        return shadowOf(main).nextStartedActivity?.component?.className
    }

    @Test
    fun everyEntryOpensItsScreen() {
        Home.fingerprintSensor()
        val (_, main) = Home.open()

        // Settings is a parent entry, so its children, such as the access and timeout settings,
        // can only be clicked after it has been expanded.
        Home.clickMenu(main, R.string.sidebar_settings)
        Home.clickMenu(main, R.string.sidebar_changeaccesssettings)
        assertTrue(content(main) is AccessSettingsFragment)
        Home.clickMenu(main, R.string.sidebar_home)
        assertTrue(content(main) is MainFragment)
        // Home closed the settings entries.
        Home.clickMenu(main, R.string.sidebar_settings)
        Home.clickMenu(main, R.string.sidebar_changeapptimeout)
        assertTrue(content(main) is TimeoutSettingsFragment)
        // The gesture change is a separate activity, so it is checked through its started intent
        // rather than through the container.
        assertEquals(ChangeGestureActivity::class.java.name, opens(main, R.string.sidebar_changegesture))
        // Home comes back behind the gesture change.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
        // MainFragment is only expected after the main looper has been advanced by 500 ms; the
        // switch back to home runs within that idle.
        assertTrue(content(main) is MainFragment)

        // General is expanded once for the whole loop, which relies on none of these child clicks
        // collapsing it.
        Home.clickMenu(main, R.string.sidebar_general)
        for ((title, screen) in listOf(
                R.string.sidebar_showimprint to ImprintActivity::class.java,
                R.string.sidebar_showfaq to FAQActivity::class.java,
                R.string.sidebar_showcontact to ContactActivity::class.java,
                R.string.sidebar_showvideos to VideoActivity::class.java,
                R.string.sidebar_showhelp to HelpActivity::class.java)) {
            assertEquals(screen.name, opens(main, title))
        }
    }

    @Test
    fun parentsOpenOneAtATimeAndTheChosenEntryIsMarked() {
        val (_, main) = Home.open()
        // Returns null once the row is no longer shown, for example after its parent has
        // collapsed.
        fun row(title: Int) = Home.menuRow(main, title)
        // The check is true only when the title's typeface style equals BOLD exactly. A null
        // typeface or BOLD_ITALIC counts as not bold.
        fun bold(title: Int) = row(title)!!.findViewById<TextView>(R.id.menuitem_title).typeface?.style == Typeface.BOLD

        // The first entry chosen takes the bold title from home.
        assertTrue(bold(R.string.sidebar_home))
        Home.clickMenu(main, R.string.sidebar_showcontact)
        assertFalse(bold(R.string.sidebar_home))
        assertTrue(bold(R.string.sidebar_showcontact))

        Home.clickMenu(main, R.string.sidebar_settings)
        // An open parent shows itself through isSelected, while a chosen child shows itself
        // through a bold child title.
        assertTrue(row(R.string.sidebar_settings)!!.isSelected)
        // A child row exists in the list only while its parent is expanded.
        assertNotNull(row(R.string.sidebar_changegesture))
        Home.clickMenu(main, R.string.sidebar_changeapptimeout)
        assertTrue(row(R.string.sidebar_changeapptimeout)!!.findViewById<TextView>(R.id.menu_child_title).typeface.style == Typeface.BOLD)

        Home.clickMenu(main, R.string.sidebar_general)
        // Opening General collapses Settings, so the Settings child is gone and only one parent is
        // open at a time.
        assertNull(row(R.string.sidebar_changeapptimeout))
        assertNotNull(row(R.string.sidebar_showimprint))
        assertTrue(row(R.string.sidebar_general)!!.isSelected)
        assertFalse(row(R.string.sidebar_settings)!!.isSelected)

        // The open parent closes again and nothing stays selected.
        Home.clickMenu(main, R.string.sidebar_general)
        assertNull(row(R.string.sidebar_showimprint))
        // menuRows covers every row still shown, and none of them may stay selected once the only
        // open parent has closed.
        assertTrue(Home.menuRows(main).none { it.isSelected })
    }

    @Test
    fun logoutRevokesTheTokenAndAsksForTheGestureAgain() {
        val (screens, main) = Home.open()
        // The token string is kept so the server can still be asked about it after logout ends the
        // session.
        val token = Session.getInstance().accessToken!!.accessToken!!
        assertTrue(ServerTokens.accessTokenWorks(token))

        Home.clickMenu(main, R.string.sidebar_logout)
        // follow returns the activity that logout brought on top.
        val unlock = screens.follow()
        assertTrue(unlock is VerifyGestureActivity)
        // Revocation is checked against the server and polled, since the revoke call may finish
        // after the screen has changed.
        assertTrue(AppHarness.idleUntil { !ServerTokens.accessTokenWorks(token) })

        Activations.draw(unlock, R.id.gesture_view, Activations.GESTURE)
        // The unlock must return to the same MainActivity instance, not to a new one.
        assertSame(main, screens.follow())
    }
}
