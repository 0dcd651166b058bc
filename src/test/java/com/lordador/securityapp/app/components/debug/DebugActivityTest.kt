/*
 * These tests exercise DebugActivity, opened from the options menu of the activation screen or the
 * home screen, against the harness server. setUp records how many log entries the server already
 * holds, so newLogs returns only the entries sent during the test. nextStart resets the harness
 * and launches StartActivity in a fresh Screens, so the effect of a debug action is seen by a new
 * start. What the debug screen stored survives that reset, as the integrity tests show.
 */
package com.lordador.securityapp.app.components.debug

import android.content.DialogInterface
import android.provider.Settings
import android.support.v7.app.AlertDialog
import android.widget.TextView
import app.config.environments.ServerConfig
import app.security.SecurePreferences
import com.lordador.securityapp.R
import com.lordador.securityapp.StartActivity
import com.lordador.securityapp.app.Session
import com.lordador.securityapp.app.ui.MainActivity
import com.lordador.securityapp.app.ui.activation.ActivationActivity
import com.lordador.securityapp.testing.Activations
import com.lordador.securityapp.testing.AppHarness
import com.lordador.securityapp.testing.Screens
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.experimental.LazyApplication
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog

/** J16: the debug screen's environment choice and buttons; J20: the rooted-device report reaches the server's log. */
@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyApplication.LazyLoad.ON)
class DebugActivityTest {

    private lateinit var screens: Screens

    /**
     * newLogs drops this many entries from the front of the server's list.
     */
    private var logsBefore = 0

    @Before
    fun setUp() {
        AppHarness.reset()
        logsBefore = AppHarness.server.logs().size
    }

    private fun newLogs() = AppHarness.server.logs().drop(logsBefore)

    /** A first start, then the debug entry of the activation screen's menu. */
    private fun debugFromStart(): DebugActivity {
        screens = Screens()
        screens.launch(StartActivity::class.java)
        // After a fresh start the first screen is activation, and its options menu holds the debug
        // entry.
        shadowOf(screens.follow()).clickMenuItem(R.id.showDebugView)
        return screens.follow() as DebugActivity
    }

    /** The "Ok" of the debug screen's confirmation dialog. */
    private fun confirm() {
        // On this screen's dialog the Ok is the negative button. The 50 ms idle lets the work
        // started by the button run before the test checks its effect.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        AppHarness.idleFor(50)
    }

    private fun nextStart(): StartActivity {
        AppHarness.reset()
        screens = Screens()
        return screens.launch(StartActivity::class.java)
    }

    /**
     * Reads the title of the newest AlertDialog, which tells which integrity error the start
     * reported.
     */
    private fun dialogTitle() = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).title.toString()

    @Test
    fun environmentChoiceSwitchesTheServerAndKeepsIt() {
        val debug = debugFromStart()
        val environment = debug.findViewById<TextView>(R.id.environmentTextView)
        // The environment view shows the URL of the server in use, which after a reset is the
        // harness server.
        assertEquals(AppHarness.server.baseUrl(), environment.text.toString())
        environment.performClick()
        AppHarness.idleFor(100)
        val list = (ShadowDialog.getLatestDialog() as AlertDialog).listView
        // The choice dialog lists every configured server and has the selected one checked.
        assertEquals(ServerConfig.instance.servers.size, list.adapter.count)
        assertEquals(ServerConfig.instance.selectedServer, list.adapter.getItem(list.checkedItemPosition))

        // The test expects the ebanking server at row 0. Picking it stores its URL, drops the
        // anonymous token and closes the debug screen.
        shadowOf(list).performItemClick(0)
        assertEquals(ServerConfig.ebankingUrl, ServerConfig.instance.getServerUrl())
        assertEquals(ServerConfig.ebankingUrl, SecurePreferences.instance.get("configServerUrl"))
        assertNull(Session.getInstance().getAnonToken())
        assertTrue(debug.isFinishing)
    }

    @Test
    fun simulatedRootedDeviceStopsTheNextStartOnceAndIsReported() {
        // The simulation takes effect only at the next start.
        Activations.click(debugFromStart(), R.id.simulateRootedDevice)
        confirm()

        val start = nextStart()
        assertEquals(start.getString(R.string.rooted_device_error_title), dialogTitle())
        // The start reports the rooted device to the server's log at level INFO with code
        // RootedDevice; the test idles until that entry arrives.
        assertTrue(AppHarness.idleUntil { newLogs().any { it.logType == "INFO" && it.code == "RootedDevice" } })
        confirm()
        // Confirming the rooted-device dialog finishes the start activity.
        assertTrue(start.isFinishing)

        // The simulation stops only one start; the one after it goes on to activation.
        nextStart()
        assertTrue(screens.follow() is ActivationActivity)
    }

    @Test
    fun simulatedInvalidSignatureStopsTheNextStartWhichRestartsTheApp() {
        Activations.click(debugFromStart(), R.id.simulateInvalidAppSignature)
        confirm()

        val start = nextStart()
        assertEquals(start.getString(R.string.signature_invalid_error_title), dialogTitle())
        // The invalid signature is logged under code AppSignatureInvalid.
        assertTrue(AppHarness.idleUntil { newLogs().any { it.code == "AppSignatureInvalid" } })
        // Unlike the rooted case, confirming here leads to a new start that reaches activation.
        confirm()
        assertTrue(screens.follow() is ActivationActivity)
    }

    @Test
    fun buttonsOfAnActivatedApp() {
        // The Screens from the activation has the start button on top, and that button leads to
        // the home screen. The debug screen is then opened from the home menu.
        screens = Activations.activate(AppHarness.newDisposer())
        Activations.click(screens.top, R.id.startButton)
        val main = screens.follow() as MainActivity
        shadowOf(main).clickMenuItem(R.id.showDebugView)
        var debug = screens.follow() as DebugActivity

        // The log output takes the place of its button.
        Activations.click(debug, R.id.loadLogFile)
        assertTrue(Activations.visible(debug, R.id.logHeaderTextView) && Activations.visible(debug, R.id.textView))
        assertFalse(Activations.visible(debug, R.id.loadLogFile))

        Activations.click(debug, R.id.showNotificationSettings)
        // The button opens the system's app notification settings for this package, started for a
        // result.
        val settings = shadowOf(debug).nextStartedActivityForResult.intent
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, settings.action)
        assertEquals(debug.packageName, settings.getStringExtra(Settings.EXTRA_APP_PACKAGE))

        // The screen closes once the server has taken the migration reset.
        Activations.click(debug, R.id.resetMigration)
        confirm()
        // The reset involves the server, so the test idles until the debug screen finishes; home
        // is then on top again.
        assertTrue(AppHarness.idleUntil { debug.isFinishing })
        assertTrue(screens.follow() is MainActivity)

        // Without the server id the next start asks for a new activation.
        shadowOf(main).clickMenuItem(R.id.showDebugView)
        debug = screens.follow() as DebugActivity
        Activations.click(debug, R.id.deleteServerId)
        // Deleting the server id clears the device registration at once.
        assertNull(Session.getInstance().deviceRegistration)
        nextStart()
        assertTrue(screens.follow() is ActivationActivity)
    }
}
