/*
 * Tests the gesture unlock that `StartActivity` shows after an activation. A wrong gesture shows
 * an error and input goes on; three wrong ones lock the gesture, end the session and lead to
 * activation. `setUp` activates a new disposer, resets the harness and relaunches `StartActivity`,
 * so `screens.follow` gives the unlock screen in each test.
 */
package com.lordador.securityapp.app.ui.authentication.gesture

import android.app.Activity
import android.widget.TextView
import com.lordador.securityapp.R
import com.lordador.securityapp.StartActivity
import com.lordador.securityapp.app.Session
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

/** J3: unlock with the gesture; a wrong one and a locked one. */
@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyApplication.LazyLoad.ON)
class GestureUnlockTest {

    private lateinit var screens: Screens

    @Before
    fun setUp() {
        AppHarness.reset()
        Activations.activate(AppHarness.newDisposer())
        AppHarness.reset()
        screens = Screens()
        screens.launch(StartActivity::class.java)
    }

    /**
     * The unlock screen's error TextView, empty until a gesture is refused.
     */
    private fun error(activity: Activity) = activity.findViewById<TextView>(R.id.error_text_view)

    @Test
    fun wrongGestureShowsMessageAndTakesInputAgain() {
        val unlock = screens.follow()
        assertTrue(unlock is VerifyGestureActivity)
        Activations.draw(unlock, R.id.gesture_view, "9874123")
        assertTrue(AppHarness.idleUntil { error(unlock).text.isNotEmpty() })
        assertEquals(unlock.getString(R.string.error_backend_err_invalid_gesture), error(unlock).text.toString())
        assertFalse(unlock.isFinishing)

        // Idles 1500 ms after the error before drawing the right gesture.
        AppHarness.idleFor(1500)
        Activations.draw(unlock, R.id.gesture_view, Activations.GESTURE)
        assertTrue(AppHarness.idleUntil { unlock.isFinishing })
    }

    @Test
    fun lockedGestureEndsTheSessionAndLeadsToActivation() {
        val unlock = screens.follow()
        repeat(3) {
            Activations.draw(unlock, R.id.gesture_view, "9874123")
            // The third wrong gesture may finish the screen instead of showing an error, so either
            // condition ends the wait.
            AppHarness.idleUntil { unlock.isFinishing || error(unlock).text.isNotEmpty() }
            AppHarness.idleFor(1500)
        }
        assertTrue(AppHarness.idleUntil { unlock.isFinishing })
        assertTrue(screens.follow() is ActivationActivity)
        // The lockout clears the refresh token, and the last alert dialog gives the gesture-locked
        // message.
        assertNull(Session.getInstance().refreshToken)
        assertEquals(unlock.getString(R.string.error_backend_err_gesture_locked),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).message.toString())
    }
}
