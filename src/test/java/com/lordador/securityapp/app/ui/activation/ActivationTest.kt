/*
 * Exercises the activation flow that `StartActivity` leads to on a device with no session. It
 * covers a full activation to home, a wrong PIN and a repeatedly wrong PIN, a code step
 * interrupted by a login from another device, a light re-activation after the gesture locked, and
 * a gesture that is too short. Each test resets the harness, takes a new disposer, walks the
 * screens with the `Activations` helpers and waits on server replies with `AppHarness.idleUntil`.
 * Outcomes are read from the visible layouts, from whether the activity is finishing, from the
 * next screen `Screens` follows, and from the refresh token held by `Session`.
 */
package com.lordador.securityapp.app.ui.activation

import com.lordador.securityapp.R
import com.lordador.securityapp.StartActivity
import app.config.environments.ServerConfig
import com.lordador.securityapp.app.Session
import com.lordador.securityapp.app.data.api.ServiceFactory
import com.lordador.securityapp.app.ui.MainActivity
import com.lordador.securityapp.app.ui.general.WelcomeActivity
import com.lordador.securityapp.testing.Activations
import com.lordador.securityapp.testing.AppHarness
import com.lordador.securityapp.testing.Screens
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

/** J2: activation of a new device and its error paths. */
@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyApplication.LazyLoad.ON)
class ActivationTest {

    @Before
    fun setUp() = AppHarness.reset()

    /**
     * Starts the app cold; with no activation, the screen `StartActivity` hands over to must be
     * `ActivationActivity`, or the cast fails.
     */
    private fun activationScreen(): Pair<Screens, ActivationActivity> {
        val screens = Screens()
        screens.launch(StartActivity::class.java)
        return Pair(screens, screens.follow() as ActivationActivity)
    }

    @Test
    fun newDisposerActivatesAndReachesHome() {
        val disposer = AppHarness.newDisposer()
        val screens = Activations.activate(disposer)
        // A new activation shows the welcome screen once, over home.
        val welcome = screens.top
        assertTrue(welcome is WelcomeActivity)
        Activations.click(welcome, R.id.startButton)
        assertTrue(screens.follow() is MainActivity)
        // Once activation finishes, both a refresh token and a device registration are stored.
        assertNotNull(Session.getInstance().refreshToken)
        assertNotNull(Session.getInstance().deviceRegistration)
    }

    @Test
    fun wrongPinShowsMessageAndStaysOnLogin() {
        val disposer = AppHarness.newDisposer()
        val (_, activation) = activationScreen()
        Activations.login(activation, disposer, "0000")
        // The error only appears after the server replies, so the message is awaited rather than
        // read at once.
        assertTrue(AppHarness.idleUntil { Activations.message(activation).isNotEmpty() })
        assertTrue(Activations.visible(activation, R.id.activationLoginLayout))
        assertFalse(activation.isFinishing)
    }

    @Test
    fun lockedUserIsResetToANewActivationWithTheReason() {
        val disposer = AppHarness.newDisposer()
        val (screens, activation) = activationScreen()
        Activations.login(activation, disposer, "0000")
        // The wrong PIN above plus two more in this loop make three tries. Each try is sent only
        // after the previous one shows its message.
        repeat(2) {
            AppHarness.idleUntil { Activations.message(activation).isNotEmpty() }
            Activations.type(activation, R.id.activationPinEditText, "0000")
            Activations.click(activation, R.id.activationLoginButton)
        }
        assertTrue(AppHarness.idleUntil { activation.isFinishing })
        val next = screens.follow()
        // A new `ActivationActivity` instance is expected, not the old one, and a dialog is left
        // to give the reason.
        assertTrue(next is ActivationActivity && next !== activation)
        assertNotNull(ShadowDialog.getLatestDialog())
    }

    @Test
    fun disposerLoggedInOnAnotherDeviceMeanwhileRestartsTheActivation() {
        val disposer = AppHarness.newDisposer()
        val (screens, activation) = activationScreen()
        Activations.toCodeStep(activation, disposer)
        // The activation code the stub server issued for this disposer, read so the test can type
        // it.
        val code = AppHarness.server.activationCode(disposer)

        // The same disposer logs in on a second device before this one enters its code.
        ServiceFactory.getServiceFactory().authenticationService
                .login(ServerConfig.instance.getSecondaryBasicAuth(), "password", disposer, AppHarness.PIN, null)
                .toBlocking().first()
        // Between the code step and typing the code, the blocking login above with the secondary
        // basic auth acts as the same disposer logging in on another device.
        Activations.type(activation, R.id.activationCodeEditText, code)
        Activations.click(activation, R.id.activationCodeButton)
        assertTrue(AppHarness.idleUntil { activation.isFinishing })
        // Entering the code after that other login finishes this activation, leaves the session
        // without a refresh token and moves to another screen.
        assertTrue(screens.follow() !== activation)
        assertNull(Session.getInstance().refreshToken)
    }

    @Test
    fun lockedGestureLeadsToALightActivationWithoutCode() {
        val disposer = AppHarness.newDisposer()
        Activations.activate(disposer)
        // Resetting after a finished activation makes `StartActivity` open the gesture unlock
        // screen on the next launch.
        AppHarness.reset()
        val screens = Screens()
        screens.launch(StartActivity::class.java)
        val unlock = screens.follow()
        // Three wrong gestures lock it. Each round waits for the screen to finish, then idles 1500
        // ms before the next draw, as the other gesture tests do after a wrong gesture.
        repeat(3) {
            Activations.draw(unlock, R.id.gesture_view, "9874123")
            AppHarness.idleUntil { unlock.isFinishing }
            AppHarness.idleFor(1500)
        }
        val activation = screens.follow()
        assertTrue(activation is ActivationActivity)

        // Same device: after the PIN and a hint only a new gesture is asked for, no activation code.
        Activations.login(activation, disposer, AppHarness.PIN)
        // On the same device the flow shows a next button, leading to the new gesture instead of a
        // code field.
        assertTrue(AppHarness.idleUntil { Activations.visible(activation, R.id.activationNextButton) })
        Activations.click(activation, R.id.activationNextButton)
        assertTrue(AppHarness.idleUntil { Activations.visible(activation, R.id.activationGestureView) })
        // Short pauses separate the first draw from its confirmation draw.
        AppHarness.idleFor(100)
        Activations.draw(activation, R.id.activationGestureView, "7415963")
        AppHarness.idleFor(100)
        Activations.draw(activation, R.id.activationGestureView, "7415963")
        assertTrue(AppHarness.idleUntil { activation.isFinishing })
        // The code layout is not visible at the end, which is what makes this a light activation.
        assertFalse(Activations.visible(activation, R.id.activationCodeLayout))
        assertTrue(screens.follow() is WelcomeActivity)
    }

    @Test
    fun gestureShorterThanSixIsRefused() {
        val disposer = AppHarness.newDisposer()
        val (_, activation) = activationScreen()
        Activations.login(activation, disposer, AppHarness.PIN)
        assertTrue(AppHarness.idleUntil { Activations.visible(activation, R.id.activationGestureView) })
        // A three-point gesture, below the minimum of six named in the test.
        Activations.draw(activation, R.id.activationGestureView, "123")
        assertTrue(AppHarness.idleUntil { Activations.message(activation).isNotEmpty() })
        // It is refused before any code step, so the code layout stays hidden.
        assertFalse(Activations.visible(activation, R.id.activationCodeLayout))
    }
}
