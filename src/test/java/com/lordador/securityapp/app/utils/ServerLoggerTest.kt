package com.lordador.securityapp.app.utils

import com.lordador.securityapp.R
import com.lordador.securityapp.StartActivity
import com.lordador.securityapp.testing.Activations
import com.lordador.securityapp.testing.AppHarness
import com.lordador.securityapp.testing.Screens
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.experimental.LazyApplication
import org.robolectric.shadows.ShadowLog

/**
 * J20: app events go to the server's log with the user's token once there is one; an entry the
 * server refuses goes to the device log. The events here are rooted-device reports, as the debug
 * screen's simulation causes them on the next integrity check.
 */
@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyApplication.LazyLoad.ON)
class ServerLoggerTest {

    private var logsBefore = 0

    @Before
    fun setUp() {
        AppHarness.reset()
        logsBefore = AppHarness.server.logs().size
    }

    private fun newLogs() = AppHarness.server.logs().drop(logsBefore)

    private fun simulateRootedDevice() = RuntimeEnvironment.getApplication().getSharedPreferences("com.utils.simulation", 0)
            .edit().putBoolean("simulateRootedDevice", true).apply()

    @Test
    fun entryOfAnActivatedUserNamesTheUser() {
        val disposer = AppHarness.newDisposer()
        val screens = Activations.activate(disposer)
        simulateRootedDevice()
        // Home is checked again when the welcome screen closes.
        Activations.click(screens.top, R.id.startButton)
        screens.follow()
        assertTrue(AppHarness.idleUntil { newLogs().any { it.code == "RootedDevice" } })
        assertEquals(disposer, newLogs().single { it.code == "RootedDevice" }.disposerNumber)
    }

    @Test
    fun entryTheServerRefusesGoesToTheDeviceLog() {
        Screens().apply { launch(StartActivity::class.java) }.follow()
        simulateRootedDevice()
        AppHarness.reset()
        AppHarness.server.setRefuseAll(true)
        Screens().launch(StartActivity::class.java)
        assertTrue(AppHarness.idleUntil { ShadowLog.getLogsForTag("ServerLogger").any { "RootedDevice" in it.msg } })
        assertTrue(newLogs().none { it.code == "RootedDevice" })
    }
}
