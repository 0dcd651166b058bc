/*
 * Exercises orders that arrive by push against the stub server in AppHarness, starting each test
 * from a reset harness, a new disposer and the home screen from Home.open. The server's
 * createOrder makes an order, deliverPushes hands queued pushes to the app and returns how many it
 * delivered, and Screens.follow returns the next activity on top. openOrderFromNotification covers
 * the background path: the posted notification, the gesture and the home card. The other tests
 * push while the app is in front. Each shown secTAN is compared with the push_tan of the single
 * delivered push, and a later TAN status push must update the status text.
 */
package com.lordador.securityapp.app.ui.orders

import android.app.Activity
import android.app.NotificationManager
import android.content.Context
import android.support.v7.widget.RecyclerView
import android.widget.TextView
import com.lordador.securityapp.R
import com.lordador.securityapp.StartActivity
import com.lordador.securityapp.app.ui.MainActivity
import com.lordador.securityapp.app.ui.authentication.gesture.VerifyGestureActivity
import com.lordador.securityapp.app.ui.orders.details.OrderDetailsActivity
import com.lordador.securityapp.testing.Activations
import com.lordador.securityapp.testing.AppHarness
import com.lordador.securityapp.testing.Home
import com.lordador.securityapp.testing.Screens
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.experimental.LazyApplication
import stubserver.OrderDetail

/** J7: orders from a SecureTAN push, their secTAN, their TAN status and a newer push. */
@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyApplication.LazyLoad.ON)
class OrderTest {

    /**
     * Created once per test by newDisposer; every order and push in the test belongs to it.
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
     * Builds one order detail with two attributes. The name only serves to tell the texts of
     * different details apart in the views.
     */
    private fun detail(name: String) = OrderDetail("Transfer to $name", "IBAN of $name", "100 EUR", "Transfer to $name")
            .attribute("Amount", "100 EUR").attribute("Recipient", name)

    /**
     * Robolectric's shadow of the notification manager lists every notification posted during the
     * test.
     */
    private fun notifications() =
            shadowOf(RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).allNotifications

    /** With the app in the background the order's push is posted; tapping it starts the app, which asks for the gesture. */
    private fun openOrderFromNotification(vararg details: OrderDetail): Pair<String, Activity> {
        // Backgrounding first is what makes the push post a notification. With the app in front
        // the push opens the order directly, as the in-app test shows with an empty notification
        // list.
        screens.background()
        val id = AppHarness.server.createOrder(disposer, "Transfer", *details)
        // Exactly one push is expected, so the single notification below belongs to this order.
        assertEquals(1, AppHarness.deliverPushes())
        // savedIntent is the intent behind the notification's PendingIntent, and launching
        // StartActivity with it reproduces the tap.
        val tap = shadowOf(notifications().single().contentIntent).savedIntent
        screens.launch(StartActivity::class.java, tap)
        val unlock = screens.follow()
        assertTrue(unlock is VerifyGestureActivity)
        Activations.draw(unlock, R.id.gesture_view, Activations.GESTURE)
        val home = screens.follow()
        assertTrue(home is MainActivity)
        // The home secTAN card opens a different screen depending on the order: a list for several
        // details, the details screen for one.
        Activations.click(home, R.id.main_card_sectan)
        return Pair(id, screens.follow())
    }

    private fun secTan(activity: Activity) = activity.findViewById<TextView>(R.id.secTANValue).text.toString()

    private fun statusText(activity: Activity) = activity.findViewById<TextView>(R.id.statusTextView)

    /**
     * single() fails unless deliveredPushes holds exactly one push, so this is read right after
     * delivering one.
     */
    private fun pushTan() = AppHarness.deliveredPushes.single()["push_tan"]

    private fun usedPushUpdates(id: String, activity: Activity) {
        // Marking the TAN as used on the server queues one push. The status text is then polled
        // because the update reaches the screen asynchronously.
        AppHarness.server.setTanStatus(id, "USED")
        assertEquals(1, AppHarness.deliverPushes())
        val used = activity.getString(R.string.orders_status_used_text)
        assertTrue(AppHarness.idleUntil { statusText(activity)?.text?.toString() == used })
    }

    @Test
    fun orderWithSeveralDetailsOpensTheListWithSecTanAndStatus() {
        val (id, orders) = openOrderFromNotification(detail("Anna"), detail("Bert"))
        assertTrue(orders is OrderActivity)
        // The list fills asynchronously, so the adapter count is polled until it reaches the two
        // details created.
        assertTrue(AppHarness.idleUntil { orders.findViewById<RecyclerView>(R.id.recyclerView).adapter?.itemCount == 2 })
        val texts = AppHarness.texts(orders.window.decorView)
        assertTrue(texts.toString(), texts.contains("Transfer to Anna") && texts.contains("Transfer to Bert"))
        assertFalse(Activations.visible(orders, R.id.loading_view_overlay))
        // The secTAN shown must equal the push_tan of the push that announced this order.
        assertEquals(pushTan(), secTan(orders))

        usedPushUpdates(id, orders)
    }

    @Test
    fun orderWithOneDetailOpensTheDetailsWithSecTanAndStatus() {
        val (id, details) = openOrderFromNotification(detail("Anna"))
        assertTrue(details is OrderDetailsActivity)
        val texts = AppHarness.texts(details.window.decorView)
        assertTrue(texts.toString(), texts.containsAll(listOf("Transfer to Anna", "Amount", "100 EUR", "Recipient", "Anna")))
        assertEquals(pushTan(), secTan(details))
        // The footer is visible while the secTAN is still usable; it is checked again after the
        // used status arrives.
        assertTrue(Activations.visible(details, R.id.footer))

        // A used secTAN is shown as such and is no longer offered.
        usedPushUpdates(id, details)
        assertFalse(Activations.visible(details, R.id.footer))
    }

    @Test
    fun pushWhileInTheAppOpensTheOrderAndANewerPushReplacesIt() {
        // There is no background step here: with the app in front, the push opens the details
        // directly and posts no notification.
        AppHarness.server.createOrder(disposer, "Transfer", detail("Anna"))
        AppHarness.deliverPushes()
        val first = screens.follow()
        assertTrue(first is OrderDetailsActivity)
        assertTrue(notifications().isEmpty())

        // A newer order closes the one shown; home then opens the newer one.
        AppHarness.server.createOrder(disposer, "Transfer", detail("Bert"))
        AppHarness.deliverPushes()
        // The newer push's secTAN, compared later with what the second details screen shows.
        val newerTan = pushTan()
        // The first details screen is expected to finish on its own once the newer push arrives.
        assertTrue(AppHarness.idleUntil { first.isFinishing })
        val home = screens.follow()
        assertTrue(home is MainActivity)
        Activations.click(home, R.id.main_card_sectan)
        val second = screens.follow()
        // !== requires a new activity instance rather than the old one being reused.
        assertTrue(second is OrderDetailsActivity && second !== first)
        assertTrue(AppHarness.texts(second.window.decorView).contains("Transfer to Bert"))
        assertEquals(newerTan, secTan(second))
    }

    @Test
    fun pushesThatNameNoOrderLeaveTheOrderOnHome() {
        AppHarness.server.createOrder(disposer, "Transfer", detail("Anna"))
        AppHarness.deliverPushes()
        // Closing the details screen returns to home, and the cast below fails if anything else is
        // on top.
        screens.follow().finish()
        val home = screens.follow() as MainActivity

        // A one-time PIN's push is not an order.
        AppHarness.deliverPush(mapOf("notification_code" to "ONE_TIME_PIN", "notification_id" to "otp-1", "otp" to "123456"))
        // A fixed idle is used because nothing is expected to change; the card must still describe
        // one order.
        AppHarness.idleFor(500)
        assertEquals(home.getString(R.string.start_orders_oneorder), home.findViewById<TextView>(R.id.main_card_sectan_description).text.toString())

        // With a secTAN push that has no id, the card opens the order already loaded.
        AppHarness.deliverPush(mapOf("notification_code" to "PUSH_TAN", "push_tan" to "123"))
        Activations.click(home, R.id.main_card_sectan)
        assertTrue(screens.follow() is OrderDetailsActivity)
    }
}
