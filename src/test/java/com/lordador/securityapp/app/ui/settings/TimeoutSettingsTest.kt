/*
 * Checks the app timeout seek bar against the text beside it, the value in SecurePreferences under
 * "timeout" in milliseconds, and the lock that Session applies once lastActivityTime is older than
 * that timeout. The second test stores a small minute count before the settings open and expects
 * it to be converted and capped.
 */
package com.lordador.securityapp.app.ui.settings

import android.widget.SeekBar
import android.widget.TextView
import app.security.SecurePreferences
import com.lordador.securityapp.R
import com.lordador.securityapp.app.Session
import com.lordador.securityapp.app.ui.MainActivity
import com.lordador.securityapp.app.ui.authentication.gesture.VerifyGestureActivity
import com.lordador.securityapp.testing.AppHarness
import com.lordador.securityapp.testing.Home
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.experimental.LazyApplication

/** J11: the app timeout setting and the lock after that much inactivity. */
@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyApplication.LazyLoad.ON)
class TimeoutSettingsTest {

    @Before
    fun setUp() = AppHarness.reset()

    private fun openTimeoutSettings(main: MainActivity): SeekBar {
        Home.clickMenu(main, R.string.sidebar_settings)
        Home.clickMenu(main, R.string.sidebar_changeapptimeout)
        return main.findViewById(R.id.timeout_seekbar)
    }

    private fun info(main: MainActivity) = main.findViewById<TextView>(R.id.settings_timeout_info).text.toString()

    @Test
    fun chosenTimeoutIsStoredAndLocksTheAppAfterThatMuchInactivity() {
        val (screens, main) = Home.open()
        val seekBar = openTimeoutSettings(main)
        // After reset the text shows the default of 5 minutes.
        assertEquals(main.getString(R.string.timeout_info, "5"), info(main))
        // Progress 7 maps to 10 minutes, stored as 10 × 60000 = 600000 ms.
        seekBar.progress = 7
        assertEquals(main.getString(R.string.timeout_info, "10"), info(main))
        assertEquals("600000", SecurePreferences.instance.get("timeout"))

        // The session timer checks every 5 seconds.
        val session = Session.getInstance()
        // Nine minutes ago is within the 10-minute timeout, so after 5.5 s, enough for one 5 s
        // check, the session is still active.
        session.lastActivityTime = System.currentTimeMillis() - 9 * 60_000
        AppHarness.idleFor(5_500)
        assertTrue(session.sessionActive)

        // Eleven minutes exceeds the timeout, so a later check ends the session and puts the
        // gesture screen on top.
        session.lastActivityTime = System.currentTimeMillis() - 11 * 60_000
        assertTrue(AppHarness.idleUntil { !session.sessionActive })
        assertTrue(screens.follow() is VerifyGestureActivity)
    }

    @Test
    fun minutesStoredByOlderVersionsAreReadAsAtMost15Minutes() {
        val (_, main) = Home.open()
        // The value 30 is read as minutes, not milliseconds. Opening the settings caps it at 15
        // minutes, progress 12, and rewrites it as 15 × 60000 = 900000 ms.
        SecurePreferences.instance.put("timeout", "30")
        val seekBar = openTimeoutSettings(main)
        assertEquals(12, seekBar.progress)
        assertEquals(main.getString(R.string.timeout_info, "15"), info(main))
        assertEquals("900000", SecurePreferences.instance.get("timeout"))
    }
}
