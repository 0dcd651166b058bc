/*
 * These tests drive StartActivity through Screens against the harness server and check which
 * screen the launch workflow reaches. Screens.launch starts an activity, and follow gives the
 * activity the flow has moved on to. Before launching, a test changes the server's behaviour, such
 * as refusing every call or offering an update, or the stored state.
 */
package app.launch

import android.view.View
import android.widget.TextView
import com.lordador.securityapp.R
import com.lordador.securityapp.StartActivity
import com.lordador.securityapp.app.Session
import com.lordador.securityapp.app.ui.MainActivity
import com.lordador.securityapp.app.ui.activation.ActivationActivity
import com.lordador.securityapp.app.ui.authentication.gesture.VerifyGestureActivity
import com.lordador.securityapp.app.ui.update.UpdateInfoActivity
import com.lordador.securityapp.testing.Activations
import com.lordador.securityapp.testing.AppHarness
import com.lordador.securityapp.testing.Screens
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.experimental.LazyApplication

/** J1: the start brings the user to activation, to unlock, to an update, or to the error screen. */
@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyApplication.LazyLoad.ON)
class LaunchWorkflowTest {

    @Before
    fun setUp() = AppHarness.reset()

    @Test
    fun freshInstallStartsActivation() {
        val screens = Screens()
        screens.launch(StartActivity::class.java)
        assertTrue(screens.follow() is ActivationActivity)
        // By the time activation shows, a fresh install must already hold an anonymous token.
        assertTrue(Session.getInstance().getAnonToken() != null)
    }

    @Test
    fun storedRefreshTokenStartsUnlockAndRestartEndsOnHome() {
        val disposer = AppHarness.newDisposer()
        Activations.activate(disposer)
        // The reset stands for a new start. The refresh token stored by the activation survives
        // it, so the launch leads to unlock instead of activation.
        AppHarness.reset()

        val screens = Screens()
        screens.launch(StartActivity::class.java)
        val unlock = screens.follow()
        assertTrue(unlock is VerifyGestureActivity)
        // Draws the gesture set during activation; the correct gesture continues to the home
        // screen.
        Activations.draw(unlock, R.id.gesture_view, Activations.GESTURE)
        assertTrue(screens.follow() is MainActivity)
    }

    @Test
    fun refusingServerShowsTheErrorScreenWhoseButtonRetries() {
        AppHarness.server.setRefuseAll(true)
        val screens = Screens()
        val start = screens.launch(StartActivity::class.java)
        // The error screen appears asynchronously, so the test idles until its retry button
        // exists. The toolbar title then identifies it as the error view.
        assertTrue(AppHarness.idleUntil { start.findViewById<View>(R.id.redoButton) != null })
        assertEquals(start.getString(R.string.errorview_title), start.findViewById<TextView>(R.id.toolbarTitle).text.toString())

        // Lifting the refusal before the retry lets the same start continue to activation.
        AppHarness.server.setRefuseAll(false)
        Activations.click(start, R.id.redoButton)
        assertTrue(screens.follow() is ActivationActivity)
    }

    @Test
    fun mandatoryUpdateIsShownBeforeActivation() {
        // With this update info on the server, the start shows the update screen first.
        AppHarness.server.setUpdateInfo("99.0", true, "New version", "* faster")
        val screens = Screens()
        screens.launch(StartActivity::class.java)
        assertTrue(screens.follow() is UpdateInfoActivity)
    }
}
