/*
 * Tests unlocking with the fingerprint chosen at activation, using the `Fingerprints` helper to
 * enable the sensor and to feed touches and rejections. `setUp` activates with `fingerprint =
 * true`, leaves the welcome screen, resets the harness and relaunches `StartActivity`, so each
 * test starts on `VerifyFingerprintActivity` with its dialog open. The tests check a successful
 * unlock, three unrecognised fingers closing the dialog until the unlock button reopens it, and
 * switching to the gesture instead. They also check a stored fingerprint value that the server
 * refuses repeatedly until the flow leads back to activation.
 */
package com.lordador.securityapp.app.ui.authentication.fingerprint

import android.view.View
import android.widget.TextView
import com.lordador.securityapp.R
import com.lordador.securityapp.StartActivity
import com.lordador.securityapp.app.Session
import com.lordador.securityapp.app.data.api.model.UserInfo
import com.lordador.securityapp.app.fingerprint.FingerprintHandler
import com.lordador.securityapp.app.ui.MainActivity
import com.lordador.securityapp.app.ui.activation.ActivationActivity
import com.lordador.securityapp.app.ui.authentication.gesture.VerifyGestureActivity
import com.lordador.securityapp.testing.Activations
import com.lordador.securityapp.testing.AppHarness
import com.lordador.securityapp.testing.Fingerprints
import com.lordador.securityapp.testing.Screens
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.experimental.LazyApplication
import org.robolectric.shadows.ShadowDialog

/** J4: unlock with the fingerprint chosen at activation; an unrecognised finger and a locked fingerprint. */
@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyApplication.LazyLoad.ON)
class FingerprintUnlockTest {

    /**
     * The unlock screen under test; its `fingerprintDialog` is null whenever the dialog is closed.
     */
    private lateinit var unlock: VerifyFingerprintActivity
    private lateinit var screens: Screens

    @Before
    fun setUp() {
        AppHarness.reset()
        // The sensor is enabled before activation, so that the fingerprint can be chosen there.
        Fingerprints.enable()
        val home = Activations.activate(AppHarness.newDisposer(), fingerprint = true)
        Activations.click(home.top, R.id.startButton)
        home.follow()
        // A second reset after reaching home, so the relaunch below starts from the stored
        // activation with no open session.
        AppHarness.reset()
        screens = Screens()
        screens.launch(StartActivity::class.java)
        unlock = screens.follow() as VerifyFingerprintActivity
    }

    /**
     * Status text inside the open fingerprint dialog; the `!!` calls throw if the dialog or its
     * view is gone.
     */
    private fun status() = unlock.fingerprintDialog!!.view!!.findViewById<TextView>(R.id.fingerprint_status)

    @Test
    fun enrolledFingerUnlocksToHome() {
        assertNotNull(unlock.fingerprintDialog)
        Fingerprints.touch()
        assertTrue(AppHarness.idleUntil { unlock.isFinishing })
        assertTrue(screens.follow() is MainActivity)
        assertTrue(Session.getInstance().sessionActive)
    }

    @Test
    fun unrecognisedFingerShowsHintAndTheThirdClosesTheDialogUntilRetry() {
        Fingerprints.reject()
        // The first rejection only shows a visible hint inside the dialog.
        assertEquals(unlock.getString(R.string.fingerprint_not_recognized), status().text.toString())
        assertEquals(View.VISIBLE, status().visibility)
        Fingerprints.reject()
        Fingerprints.reject()
        // After the third rejection the dialog closes, but the screen stays open for another try.
        assertTrue(AppHarness.idleUntil { unlock.fingerprintDialog == null })
        assertFalse(unlock.isFinishing)

        Activations.click(unlock, R.id.unlockButton)
        Fingerprints.touch()
        assertTrue(AppHarness.idleUntil { unlock.isFinishing })
        assertTrue(screens.follow() is MainActivity)
    }

    @Test
    fun unlockWithGestureTakesTheGestureInPlaceOfTheFingerprint() {
        // The dialog is cancelled first, leaving the screen's own gesture button to be clicked.
        unlock.fingerprintDialog!!.view!!.findViewById<View>(R.id.cancel_button).performClick()
        Activations.click(unlock, R.id.loginWithGesture)
        val gesture = screens.follow()
        assertTrue(gesture is VerifyGestureActivity)
        Activations.draw(gesture, R.id.gesture_view, "9874123")
        val error = gesture.findViewById<TextView>(R.id.error_text_view)
        // A wrong gesture shows the invalid-gesture error, and the gesture screen stays on top.
        assertTrue(AppHarness.idleUntil { error.text.toString() == gesture.getString(R.string.error_backend_err_invalid_gesture) })
        assertTrue(screens.follow() === gesture)

        // Idles 1500 ms after the wrong gesture before drawing the right one.
        AppHarness.idleFor(1500)
        Activations.draw(gesture, R.id.gesture_view, Activations.GESTURE)
        assertTrue(AppHarness.idleUntil { gesture.isFinishing })
        assertTrue(screens.follow() is MainActivity)
        // Unlocking this way switches the user's stored authentication mode to `Gesture`.
        assertEquals(UserInfo.AuthenticationMode.Gesture, Session.getInstance().userInfo!!.getAuthenticationMode())
    }

    /** Closes the dialog and opens it again with the unlock button, then touches the sensor. */
    private fun touchAgain() {
        // The calls are null-safe because the dialog may already be closed after a refused touch;
        // the unlock button then reopens it.
        unlock.fingerprintDialog?.view?.findViewById<View>(R.id.cancel_button)?.performClick()
        Activations.click(unlock, R.id.unlockButton)
        Fingerprints.touch()
    }

    @Test
    fun fingerprintTheBankDoesNotTakeIsRefusedThenLockedAndLeadsToActivation() {
        // The debug screen's fingerprint error: the stored value is lost and a new one is made.
        FingerprintHandler.initialized = true
        Fingerprints.touch()
        // The first refused touch closes the dialog, so each later try reopens it through
        // `touchAgain`.
        assertTrue(AppHarness.idleUntil { unlock.fingerprintDialog == null })
        val invalid = unlock.getString(R.string.error_backend_err_invalid_fingerprint)
        // Two more refusals show the invalid-fingerprint status but keep the screen open.
        repeat(2) {
            touchAgain()
            assertTrue(AppHarness.idleUntil { status().text.toString() == invalid })
        }
        assertFalse(unlock.isFinishing)

        // The next refused touch locks the fingerprint: the screen finishes, activation opens, the
        // refresh token is cleared and a dialog is shown.
        touchAgain()
        assertTrue(AppHarness.idleUntil { unlock.isFinishing })
        assertTrue(screens.follow() is ActivationActivity)
        assertNull(Session.getInstance().refreshToken)
        assertNotNull(ShadowDialog.getLatestDialog())
    }
}
