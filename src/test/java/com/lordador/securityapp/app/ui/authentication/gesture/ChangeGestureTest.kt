/*
 * Drives `ChangeGestureActivity`, which asks in turn for the current gesture, a new one and its
 * confirmation, with each step told apart by its title text. `setUp` activates a new disposer,
 * leaves the welcome screen and opens the change screen from the home menu, so every test starts
 * at the current-gesture step. The tests cover a change that the server then accepts as current, a
 * wrong current gesture and a mismatched confirmation. They also cover three wrong current
 * gestures that end the session, after which a new login lets the change finish with the PIN.
 */
package com.lordador.securityapp.app.ui.authentication.gesture

import android.widget.TextView
import com.lordador.securityapp.R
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
import org.robolectric.annotation.experimental.LazyApplication

/** J10: change the gesture from the menu: old, new and its confirmation; wrong entries; the PIN for a locked one. */
@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyApplication.LazyLoad.ON)
class ChangeGestureTest {

    private lateinit var disposer: String
    private lateinit var screens: Screens
    private lateinit var change: ChangeGestureActivity

    /**
     * The replacement gesture, drawn twice: once as the new gesture and once as its confirmation.
     */
    private val newGesture = "1478963"

    @Before
    fun setUp() {
        AppHarness.reset()
        disposer = AppHarness.newDisposer()
        screens = Activations.activate(disposer)
        Activations.click(screens.top, R.id.startButton)
        val main = screens.follow() as MainActivity
        // The cast on the next line fails unless this menu entry opens `ChangeGestureActivity`.
        main.onMenuItemClick(10)
        change = screens.follow() as ChangeGestureActivity
    }

    private fun title() = change.findViewById<TextView>(R.id.title_textview).text.toString()
    private fun error() = change.findViewById<TextView>(R.id.error_text_view).text.toString()

    /**
     * Each draw is followed by 100 ms of idling, so the screen has moved to its next step before
     * it is checked.
     */
    private fun draw(gesture: String) {
        Activations.draw(change, R.id.gesture_view, gesture)
        AppHarness.idleFor(100)
    }

    @Test
    fun newGestureReplacesTheOldOne() {
        assertEquals(change.getString(R.string.changegesture_currentgesture_info), title())
        draw(Activations.GESTURE)
        // Checking the current gesture is awaited, while the new gesture and its confirmation
        // steps are asserted at once after the draw.
        assertTrue(AppHarness.idleUntil { title() == change.getString(R.string.changegesture_newgesture_info) })
        draw(newGesture)
        assertEquals(change.getString(R.string.changegesture_newgesture_confirm_info), title())
        draw(newGesture)
        assertTrue(AppHarness.idleUntil { Activations.visible(change, R.id.gestureSuccessView) })
        Activations.click(change, R.id.button)
        val main = screens.follow() as MainActivity

        // The bank now takes the new gesture as the current one.
        main.onMenuItemClick(10)
        change = screens.follow() as ChangeGestureActivity
        // Drawing the new gesture as the current one now passes the first step, which shows the
        // server stored it.
        draw(newGesture)
        assertTrue(AppHarness.idleUntil { title() == change.getString(R.string.changegesture_newgesture_info) })
    }

    @Test
    fun wrongOldGestureAndMismatchingConfirmationAreRefused() {
        draw("9874123")
        assertTrue(AppHarness.idleUntil { error().isNotEmpty() })
        assertEquals(change.getString(R.string.changegesture_currentgesture_info), title())

        draw(Activations.GESTURE)
        assertTrue(AppHarness.idleUntil { title() == change.getString(R.string.changegesture_newgesture_info) })
        draw(newGesture)
        // A confirmation unlike the new gesture is refused with the confirm-failed error, and the
        // step goes back to asking for a new gesture.
        draw("9874123")
        assertEquals(change.getString(R.string.error_gesture_confirmfailed), error())
        assertEquals(change.getString(R.string.changegesture_newgesture_info), title())
        assertFalse(Activations.visible(change, R.id.gestureSuccessView))
    }

    @Test
    fun lockedGestureEndsTheSessionAndIsThenReplacedWithThePin() {
        // The first two wrong current gestures only show errors; the third is followed directly by
        // the switch to activation.
        repeat(2) {
            draw("9874123")
            assertTrue(AppHarness.idleUntil { error().isNotEmpty() })
        }
        draw("9874123")
        val activation = screens.follow()
        assertTrue(activation is ActivationActivity)
        assertNull(Session.getInstance().refreshToken)

        // A new login, then back out of the activation it asks for: the change goes on.
        Activations.login(activation, disposer, AppHarness.PIN)
        assertTrue(AppHarness.idleUntil { Activations.visible(activation, R.id.activationNextButton) })
        // Backing out of the activation it asks for returns to the same change screen, now at the
        // new-gesture step.
        activation.onBackPressed()
        assertTrue(screens.follow() === change)
        assertEquals(change.getString(R.string.changegesture_newgesture_info), title())
        draw(newGesture)
        draw(newGesture)
        // Since the old gesture was locked, the confirmed gesture is completed with the PIN, after
        // which success is shown.
        assertTrue(Activations.visible(change, R.id.pinInputView))
        assertEquals(change.getString(R.string.pin_input_hint), title())
        Activations.type(change, R.id.pinEditText, AppHarness.PIN)
        Activations.click(change, R.id.actionButton)
        assertTrue(AppHarness.idleUntil { Activations.visible(change, R.id.gestureSuccessView) })
    }
}
