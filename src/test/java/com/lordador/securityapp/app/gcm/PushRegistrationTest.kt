/*
 * These tests check that the push token reaches the server after activation, and is registered
 * again when the token or the stored registration changes. setUp activates a new disposer. token
 * reads the installation's current GCM token, and sentToken reads the token recorded under
 * SENT_TOKEN_TO_SERVER. Clearing the InstanceID preferences makes GCM hand out a new token.
 * Registration runs in a service, so the tests idle or run started services before checking.
 */
package com.lordador.securityapp.app.gcm

import android.app.Activity
import android.content.Context
import android.preference.PreferenceManager
import app.notifications.NotificationActions
import app.security.SecurePreferences
import com.google.android.gms.iid.InstanceID
import com.lordador.securityapp.StartActivity
import com.lordador.securityapp.app.Session
import com.lordador.securityapp.app.ui.authentication.gesture.VerifyGestureActivity
import com.lordador.securityapp.testing.Activations
import com.lordador.securityapp.testing.AppHarness
import com.lordador.securityapp.testing.Screens
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.experimental.LazyApplication
import stubserver.OrderDetail

/** J17: the push token reaches the bank server through RegistrationIntentService. */
@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyApplication.LazyLoad.ON)
class PushRegistrationTest {

    private lateinit var disposer: String
    private lateinit var screens: Screens

    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        AppHarness.reset()
        disposer = AppHarness.newDisposer()
        screens = Activations.activate(disposer)
    }

    /**
     * This is the token the installation now holds; the tests compare it with the one recorded as
     * sent.
     */
    private fun token() = InstanceID.getInstance(app).getToken(null, "GCM", null)

    /**
     * This becomes null after a registration request fails, as the last test expects.
     */
    private fun sentToken() = PreferenceManager.getDefaultSharedPreferences(app).getString("SENT_TOKEN_TO_SERVER", null)

    /** GCM hands the installation a new token (the GCM stand-in keeps it in its preferences). */
    private fun newInstallationToken() =
            app.getSharedPreferences("com.google.android.gms.iid.InstanceID", Context.MODE_PRIVATE).edit().clear().commit()

    /** The app starts again and renews its token, which starts the registration. */
    private fun restartToUnlock(): Activity {
        AppHarness.reset()
        val unlock = Screens().apply { launch(StartActivity::class.java) }.follow()
        assertTrue(unlock is VerifyGestureActivity)
        return unlock
    }

    private fun registerAgain() {
        // Starts registration as if the token had just been saved, then runs the started service
        // so any request happens before the checks.
        NotificationActions.onTokenSaved(screens.top)
        AppHarness.runStartedServices()
    }

    @Test
    fun newTokenIsSentAtTheNextStartAndPushesFollowIt() {
        newInstallationToken()
        restartToUnlock()
        // Once the new token is recorded as sent, an order created on the server for this disposer
        // yields exactly one push.
        assertTrue(AppHarness.idleUntil { sentToken() == token() })
        AppHarness.server.createOrder(disposer, "Transfer", OrderDetail("Transfer to Anna", null, null, null))
        assertEquals(1, AppHarness.deliverPushes())
    }

    @Test
    fun missingRegistrationIsRegisteredAndStoredAgain() {
        val registration = Session.getInstance().deviceRegistration
        assertNotNull(registration)
        // Removing the stored registration makes the next start register again, and the test
        // expects the same registration back.
        SecurePreferences.remove("deviceRegistration")
        restartToUnlock()
        assertTrue(AppHarness.idleUntil { Session.getInstance().deviceRegistration == registration })
    }

    @Test
    fun unchangedTokenIsNotSentAgain() {
        // The activation in setUp already sent the current token.
        assertTrue(AppHarness.idleUntil { sentToken() == token() })
        // While the server refuses every call, a request would fail and drop the sent token.
        AppHarness.server.setRefuseAll(true)
        registerAgain()
        // A full second of idling gives a request time to fail. The sent token staying in place
        // shows that no request was made.
        AppHarness.idleFor(1000)
        assertEquals(token(), sentToken())

        newInstallationToken()
        registerAgain()
        // With a new token a request is made. It fails against the refusing server, which clears
        // the recorded token.
        assertTrue(AppHarness.idleUntil { sentToken() == null })
    }
}
