/*
 * Switches the access method in the settings and checks the result both in the session's user info
 * and in the two checkmarks. openSettings activates a new disposer with or without fingerprint,
 * enters home and opens AccessSettingsFragment from the menu. Tests that need a sensor call
 * Fingerprints.enable first; the last test leaves it off. Choosing fingerprint leads to
 * ChangeToFingerprintWithPINActivity when coming from gesture or after the stored value became
 * unreadable, and to ChangeToFingerprintActivity otherwise. registerWithPin completes the PIN path
 * and expects the same MainActivity back on top.
 */
package com.lordador.securityapp.app.ui.settings

import android.app.AlertDialog
import android.content.DialogInterface
import android.view.View
import android.widget.TextView
import com.lordador.securityapp.R
import com.lordador.securityapp.app.Session
import com.lordador.securityapp.app.data.api.model.UserInfo.AuthenticationMode
import com.lordador.securityapp.app.fingerprint.FingerprintHandler
import com.lordador.securityapp.app.ui.MainActivity
import com.lordador.securityapp.app.ui.authentication.fingerprint.ChangeToFingerprintActivity
import com.lordador.securityapp.app.ui.authentication.fingerprint.ChangeToFingerprintWithPINActivity
import com.lordador.securityapp.app.ui.authentication.gesture.ChangeToGestureActivity
import com.lordador.securityapp.testing.Activations
import com.lordador.securityapp.testing.AppHarness
import com.lordador.securityapp.testing.Fingerprints
import com.lordador.securityapp.testing.Screens
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.experimental.LazyApplication
import org.robolectric.shadows.ShadowAlertDialog

/** J9: the access settings switch between gesture and fingerprint, with the PIN where one is needed. */
@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyApplication.LazyLoad.ON)
class AccessSettingsTest {

    /**
     * Set by openSettings, which each test calls before touching the screen.
     */
    private lateinit var screens: Screens
    private lateinit var main: MainActivity

    @Before
    fun setUp() = AppHarness.reset()

    /** Activates a new disposer and opens the access settings from the menu. */
    private fun openSettings(fingerprint: Boolean) {
        screens = Activations.activate(AppHarness.newDisposer(), fingerprint = fingerprint)
        Activations.click(screens.top, R.id.startButton)
        main = screens.follow() as MainActivity
        // Opens the menu entry at position 8 directly. The next line waits until
        // AccessSettingsFragment fills the container, and the tests depend on that.
        main.onMenuItemClick(8)
        assertTrue(AppHarness.idleUntil { main.supportFragmentManager.findFragmentById(R.id.main_fragment_container) is AccessSettingsFragment })
    }

    /**
     * A checkmark counts as checked only when VISIBLE; both INVISIBLE and GONE count as unchecked.
     */
    private fun checked(id: Int) = main.findViewById<View>(id).visibility == View.VISIBLE

    private fun assertMode(mode: AuthenticationMode) {
        // userInfo must be non-null once the app is activated. Both checkmarks must agree with the
        // mode, so exactly one of them is shown.
        assertEquals(mode, Session.getInstance().userInfo!!.getAuthenticationMode())
        assertEquals(mode == AuthenticationMode.Gesture, checked(R.id.settings_access_gesture_checkmark))
        assertEquals(mode == AuthenticationMode.FingerPrint, checked(R.id.settings_access_fingerprint_checkmark))
    }

    /** The fingerprint, then the PIN that registers it. */
    private fun registerWithPin(change: ChangeToFingerprintWithPINActivity) {
        Fingerprints.touch()
        // Waits until the PIN input is shown and the fingerprint dialog is gone before typing.
        assertTrue(AppHarness.idleUntil { Activations.visible(change, R.id.pinInputView) && change.fingerprintDialog == null })
        Activations.type(change, R.id.pinEditText, AppHarness.PIN)
        Activations.click(change, R.id.actionButton)
        // The change screen finishes itself after a successful registration.
        assertTrue(AppHarness.idleUntil { change.isFinishing })
        assertTrue(screens.follow() === main)
    }

    @Test
    fun gestureUserRegistersTheFingerprintWithThePin() {
        Fingerprints.enable()
        openSettings(fingerprint = false)
        assertMode(AuthenticationMode.Gesture)

        Activations.click(main, R.id.settings_access_fingerprint_layout)
        // Coming from gesture, the PIN variant of the change screen is the one expected.
        registerWithPin(screens.follow() as ChangeToFingerprintWithPINActivity)
        assertMode(AuthenticationMode.FingerPrint)
    }

    @Test
    fun fingerprintUserSwitchesToGestureAndBackWithoutPin() {
        Fingerprints.enable()
        openSettings(fingerprint = true)
        assertMode(AuthenticationMode.FingerPrint)

        Activations.click(main, R.id.settings_access_gesture_layout)
        val gesture = screens.follow()
        assertTrue(gesture is ChangeToGestureActivity)
        Activations.draw(gesture, R.id.gesture_view, Activations.GESTURE)
        assertTrue(AppHarness.idleUntil { gesture.isFinishing })
        assertTrue(screens.follow() === main)
        assertMode(AuthenticationMode.Gesture)

        Activations.click(main, R.id.settings_access_fingerprint_layout)
        val change = screens.follow()
        // Comparing javaClass excludes every other class, so the PIN variant would fail here even
        // if it extended this one.
        assertTrue(change.javaClass == ChangeToFingerprintActivity::class.java)
        Fingerprints.touch()
        assertTrue(AppHarness.idleUntil { change.isFinishing })
        assertTrue(screens.follow() === main)
        assertMode(AuthenticationMode.FingerPrint)
    }

    @Test
    fun fingerprintThatCannotBeReadIsRegisteredAgainWithThePin() {
        Fingerprints.enable()
        openSettings(fingerprint = true)
        // The debug screen's fingerprint error: the stored value can no longer be read.
        FingerprintHandler.initialized = true

        Activations.click(main, R.id.settings_access_fingerprint_layout)
        val change = screens.follow() as ChangeToFingerprintActivity
        Fingerprints.touch()
        // The unreadable value brings up an alert instead of registering; getLatestAlertDialog
        // returns the most recent alert shown.
        val dialog = ShadowAlertDialog.getLatestAlertDialog() as AlertDialog
        assertEquals(change.getString(R.string.error_fingerprint_missing),
            dialog.findViewById<TextView>(android.R.id.message).text.toString())
        // The negative button leads on to the PIN screen that registers the fingerprint again, as
        // the next line requires.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick()

        registerWithPin(screens.follow() as ChangeToFingerprintWithPINActivity)
        assertMode(AuthenticationMode.FingerPrint)
        // The default of true makes this pass only if the flag is stored as false after the new
        // registration.
        assertFalse(FingerprintHandler.getInstance().prefs.getBoolean("reactivation_necessary", true))
    }

    @Test
    fun deviceWithoutSensorExplainsThatFingerprintCannotBeChosen() {
        // Fingerprints.enable is not called, so the device has no sensor in this test.
        openSettings(fingerprint = false)
        Activations.click(main, R.id.settings_access_fingerprint_layout)
        val dialog = ShadowAlertDialog.getLatestAlertDialog() as AlertDialog
        assertEquals(main.getString(R.string.chooseaccessmethod_fingerprint_not_enabled_info),
            dialog.findViewById<TextView>(android.R.id.message).text.toString())
        // No activity was started: the explanation shows over MainActivity and the mode stays
        // gesture.
        assertTrue(screens.follow() === main)
        assertMode(AuthenticationMode.Gesture)
    }
}
