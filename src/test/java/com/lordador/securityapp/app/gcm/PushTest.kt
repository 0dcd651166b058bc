/*
 * Checks how the app reacts to pushes that the test harness delivers. Order pushes that arrive
 * while the app is in the background become notifications and raise the launcher badge. A device
 * deactivation push ends the session, either at once in the foreground or through its
 * notification. Each test starts from a reset harness with a new disposer already on the home
 * screen, so the server stubs create orders or deactivate the device for that disposer.
 * `deliverPushes` returns how many pushes were handed over, and each test asserts that count
 * before it looks at the results.
 */
package com.lordador.securityapp.app.gcm

import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import app.callback.action.BadgeCountUpdater
import com.lordador.securityapp.R
import com.lordador.securityapp.StartActivity
import com.lordador.securityapp.app.Session
import com.lordador.securityapp.app.ui.activation.ActivationActivity
import com.lordador.securityapp.testing.Activations
import com.lordador.securityapp.testing.AppHarness
import com.lordador.securityapp.testing.Home
import com.lordador.securityapp.testing.Screens
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.experimental.LazyApplication
import stubserver.OrderDetail

/** J18: pushes handed to the GCM listener: notification, badge, deactivation. */
@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyApplication.LazyLoad.ON)
class PushTest {

    /**
     * A fresh disposer id for each test; `createOrder` and `deactivateDevice` on the stub server
     * act on this id.
     */
    private lateinit var disposer: String
    private lateinit var screens: Screens

    @Before
    fun setUp() {
        AppHarness.reset()
        disposer = AppHarness.newDisposer()
        screens = Home.open(disposer).first
    }

    /**
     * Reads every notification posted to the Robolectric shadow of the notification manager, so
     * pushes can be inspected without a real status bar.
     */
    private fun notifications() =
            shadowOf(RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).allNotifications

    @Test
    fun orderPushesInTheBackgroundArePostedAndCountedOnTheBadge() {
        // Pushes are expected as notifications only in the background; the foreground deactivation
        // case goes straight to a screen.
        screens.background()
        AppHarness.server.createOrder(disposer, "Transfer", OrderDetail("Transfer to Anna", null, null, null))
        AppHarness.server.createOrder(disposer, "Payment", OrderDetail("Card payment", null, null, null))
        assertEquals(2, AppHarness.deliverPushes())

        val posted = notifications()
        assertEquals(setOf("Transfer" to "Transfer to Anna", "Payment" to "Card payment"),
                posted.map { it.extras.getString(Notification.EXTRA_TITLE) to it.extras.getString(Notification.EXTRA_TEXT) }.toSet())
        // Tapping any posted notification must start `StartActivity`, which then decides the next
        // screen.
        posted.forEach { assertEquals(StartActivity::class.java.name, shadowOf(it.contentIntent).savedIntent.component?.className) }

        assertEquals(2, BadgeCountUpdater.count)
        // The badge count is also sent as a broadcast; `last` takes the most recent update, which
        // must carry 2 after the two orders.
        val badge = shadowOf(RuntimeEnvironment.getApplication()).broadcastIntents.last { it.action == "android.intent.action.BADGE_COUNT_UPDATE" }
        assertEquals(2, badge.getIntExtra("badge_count", -1))
    }

    @Test
    fun deactivationPushInTheAppEndsTheSessionAndLeadsToActivation() {
        assertTrue(AppHarness.server.deactivateDevice(disposer))
        assertEquals(1, AppHarness.deliverPushes())
        // A null refresh token is how these tests tell that the session has ended.
        assertNull(Session.getInstance().refreshToken)
        assertTrue(screens.follow() is ActivationActivity)
    }

    @Test
    fun deactivationPushInTheBackgroundIsPostedAndEndsTheSession() {
        screens.background()
        assertTrue(AppHarness.server.deactivateDevice(disposer))
        assertEquals(1, AppHarness.deliverPushes())
        assertNull(Session.getInstance().refreshToken)

        // `single` fails unless exactly one notification was posted for the deactivation; its
        // saved intent is replayed as the user's tap.
        val tap = shadowOf(notifications().single().contentIntent).savedIntent
        screens.launch(StartActivity::class.java, tap)
        assertTrue(screens.follow() is ActivationActivity)
    }
}
