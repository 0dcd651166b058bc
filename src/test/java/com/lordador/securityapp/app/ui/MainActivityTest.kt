/*
 * Drives the home screen, `MainActivity`: its greeting, the order card before and after a push,
 * and the one-time PIN card's disabled state. It also checks the hint shown when notifications are
 * turned off. The first test opens home through `Home.open`, follows the push into `OrderActivity`
 * and back, so the card text then reflects the loaded order. The second turns on a fingerprint
 * sensor and disables notifications before activating, so the PIN card must name missing
 * notifications as the reason it is off.
 */
package com.lordador.securityapp.app.ui

import android.app.NotificationManager
import android.content.DialogInterface
import android.view.View
import android.widget.TextView
import com.lordador.securityapp.R
import com.lordador.securityapp.app.ui.orders.OrderActivity
import com.lordador.securityapp.testing.Activations
import com.lordador.securityapp.testing.AppHarness
import com.lordador.securityapp.testing.Home
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.experimental.LazyApplication
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import stubserver.OrderDetail

/** J5: the home screen; J19: the hint that notifications are off. */
@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyApplication.LazyLoad.ON)
class MainActivityTest {

    @Before
    fun setUp() = AppHarness.reset()

    /**
     * Returns a home-screen TextView's text as a plain String, so it can be compared with string
     * resources.
     */
    private fun text(main: MainActivity, id: Int) = main.findViewById<TextView>(id).text.toString()

    @Test
    fun homeGreetsTheUserAndCountsTheOrderOfAPush() {
        val disposer = AppHarness.newDisposer()
        val (screens, main) = Home.open(disposer)
        assertEquals("Willkommen", text(main, R.id.main_welcome_text))
        // Before any push the card shows the no-orders text and hides its arrow, since there is
        // nothing to open.
        assertEquals(main.getString(R.string.start_orders_noorders), text(main, R.id.main_card_sectan_description))
        assertFalse(Activations.visible(main, R.id.main_card_sectan_arrow))
        // Without a fingerprint sensor there are no one-time PINs.
        assertEquals(main.getString(R.string.start_otpnotavailableinfo), text(main, R.id.main_card_pin_description))
        assertFalse(main.findViewById<View>(R.id.main_card_pin).isEnabled)

        // One order with two detail entries; back on home the card counts both, so
        // `start_orders_moreorders` is formatted with 2.
        AppHarness.server.createOrder(disposer, "Transfers",
                OrderDetail("Transfer to A", "EUR 10", "", ""), OrderDetail("Transfer to B", "EUR 20", "", ""))
        // One order gives one push, even with two details.
        assertEquals(1, AppHarness.deliverPushes())
        // The push opens the order; back home, its card counts the order's parts.
        val order = screens.follow()
        assertTrue(order is OrderActivity)
        order.onBackPressed()
        // `assertSame` shows that going back returns to the same `MainActivity` instance, not a
        // new one.
        assertSame(main, screens.follow())
        assertEquals(main.getString(R.string.start_orders_moreorders, 2), text(main, R.id.main_card_sectan_description))
        assertTrue(Activations.visible(main, R.id.main_card_sectan_arrow))

        // The card opens the loaded order again.
        Activations.click(main, R.id.main_card_sectan)
        assertTrue(screens.follow() is OrderActivity)
    }

    @Test
    fun notificationsOffAreHintedOnceAndKeepOneTimePinsOff() {
        Home.fingerprintSensor()
        val application = RuntimeEnvironment.getApplication()
        // Notifications are disabled on the shadow manager before activation, which is what makes
        // the hint appear.
        shadowOf(application.getSystemService(NotificationManager::class.java)).setNotificationsEnabled(false)
        val screens = Activations.activate(AppHarness.newDisposer())

        val hint = ShadowAlertDialog.getLatestAlertDialog()
        assertTrue(hint.isShowing)
        assertEquals(application.getString(R.string.push_notification_disabled_hint_title), shadowOf(hint).title.toString())
        hint.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // The positive button dismisses the hint asynchronously, so the test waits until it is no
        // longer showing.
        assertTrue(AppHarness.idleUntil { !hint.isShowing })

        // Home shows again after the welcome screen, without the hint.
        Activations.click(screens.top, R.id.startButton)
        val main = screens.follow() as MainActivity
        // Only one dialog was ever shown, so coming back to home did not raise the hint a second
        // time.
        assertEquals(1, ShadowDialog.getShownDialogs().size)
        assertEquals(main.getString(R.string.start_otppushnotactivatedinfo), text(main, R.id.main_card_pin_description))
        // With a sensor present, the PIN card now gives notifications as its reason and stays
        // disabled.
        assertFalse(main.findViewById<View>(R.id.main_card_pin).isEnabled)
    }
}
