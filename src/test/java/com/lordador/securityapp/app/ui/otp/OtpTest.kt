/*
 * Covers the one-time PIN flow with a fingerprint sensor enabled and the app activated for
 * fingerprint access, entering home in setUp. requestOtp clicks the PIN card, touches the
 * fingerprint on the verify screen and lands on OTPActivity, whose fragment's presenter sends the
 * request. The presenter's timeoutTask ties the tests together. A matching push clears it, an
 * unrelated push leaves it in place, and running it directly shows what the timer does when it
 * expires.
 */
package com.lordador.securityapp.app.ui.otp

import android.view.View
import android.widget.TextView
import app.ui.otp.OtpRequestPresenter
import com.lordador.securityapp.R
import com.lordador.securityapp.app.components.ErrorView
import com.lordador.securityapp.app.ui.MainActivity
import com.lordador.securityapp.app.ui.authentication.fingerprint.TransluscentVerifyFingerprintActivity
import com.lordador.securityapp.testing.Activations
import com.lordador.securityapp.testing.AppHarness
import com.lordador.securityapp.testing.Fingerprints
import com.lordador.securityapp.testing.Screens
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.experimental.LazyApplication

/** J8: a one-time PIN after the fingerprint, its timeout, and the error for a deactivated app. */
@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyApplication.LazyLoad.ON)
class OtpTest {

    private lateinit var disposer: String
    private lateinit var screens: Screens

    @Before
    fun setUp() {
        AppHarness.reset()
        Fingerprints.enable()
        disposer = AppHarness.newDisposer()
        screens = Activations.activate(disposer, fingerprint = true)
        Activations.click(screens.top, R.id.startButton)
        assertTrue(screens.follow() is MainActivity)
    }

    /** From the home card through the fingerprint to the OTP screen, which sends its request. */
    private fun requestOtp(): OTPActivity {
        Activations.click(screens.top, R.id.main_card_pin)
        val verify = screens.follow()
        assertTrue(verify is TransluscentVerifyFingerprintActivity)
        Fingerprints.touch()
        // The cast fails unless the fingerprint touch leads straight to OTPActivity.
        return screens.follow() as OTPActivity
    }

    /**
     * The cast chain fails unless the container holds an OTPFragment whose presenter is an
     * OtpRequestPresenter, the type that exposes timeoutTask.
     */
    private fun presenter(otp: OTPActivity) =
        (otp.supportFragmentManager.findFragmentById(R.id.container) as OTPFragment).presenter as OtpRequestPresenter

    private fun errorView(otp: OTPActivity) = otp.findViewById<ErrorView>(R.id.errorView)

    @Test
    fun fingerprintRequestsAnOtpWhosePushIsShownWithItsExpiry() {
        val otp = requestOtp()
        assertTrue(Activations.visible(otp, R.id.progress))
        // The task is captured before the push so the same object can be checked afterwards.
        val timeout = presenter(otp).timeoutTask!!
        // deliverPushes is polled until the server has queued the OTP push, since it returns 0
        // while nothing is pending.
        assertTrue(AppHarness.idleUntil { AppHarness.deliverPushes() > 0 })
        assertTrue(AppHarness.idleUntil { Activations.visible(otp, R.id.otpContainer) })

        val pin = otp.findViewById<TextView>(R.id.otpTextView).text.toString()
        // matches needs the whole text to be exactly six digits; the PIN itself is the failure
        // message.
        assertTrue(pin, pin.matches(Regex("\\d{6}")))
        val expiry = otp.findViewById<TextView>(R.id.otp_receive_expire).text.toString()
        // The expiry must contain a day.month.year hours:minutes stamp, with two digits per field
        // and four for the year.
        assertTrue(expiry, expiry.contains(Regex("\\d{2}\\.\\d{2}\\.\\d{4} \\d{2}:\\d{2}")))
        assertFalse(Activations.visible(otp, R.id.progress))
        // The push stopped the timeout.
        assertNull(presenter(otp).timeoutTask)
        // cancel returning false means no pending run was left to stop, which confirms the push
        // already ended the timer.
        assertFalse(timeout.cancel())
    }

    @Test
    fun withoutThePushTheTimeoutShowsItsMessage() {
        val otp = requestOtp()
        val timeout = presenter(otp).timeoutTask!!
        // One second is far short of the timeout, so no error may be visible yet.
        AppHarness.idleFor(1000)
        assertFalse(errorView(otp).visibility == View.VISIBLE)
        // A push that is not the OTP leaves the timeout running.
        AppHarness.deliverPush(mapOf("notification_code" to "PUSH_TAN", "notification_id" to "order-1", "push_tan" to "123"))
        AppHarness.idleFor(200)
        // assertSame requires the very same task, so the unrelated push neither cleared nor
        // replaced it.
        assertSame(timeout, presenter(otp).timeoutTask)
        // What the timer does after 30 seconds without the push.
        timeout.run()
        // Cancelling after the direct run keeps the scheduled timer from firing again later in the
        // test.
        timeout.cancel()
        assertTrue(AppHarness.idleUntil { errorView(otp).visibility == View.VISIBLE })
        assertEquals(otp.getString(R.string.otp_request_timeout), errorView(otp).messageView.text.toString())
        assertFalse(Activations.visible(otp, R.id.otpContainer))
    }

    @Test
    fun deactivatedAppGetsAnErrorInsteadOfAnOtp() {
        assertTrue(AppHarness.server.deactivateDevice(disposer))
        val otp = requestOtp()
        // Cancelling the timeout means the error seen can only come from the server's answer for
        // the deactivated device.
        presenter(otp).timeoutTask!!.cancel()
        assertTrue(AppHarness.idleUntil { errorView(otp).visibility == View.VISIBLE })
        assertEquals(otp.getString(R.string.generic_error_title), errorView(otp).titleView.text.toString())
        assertFalse(Activations.visible(otp, R.id.progress))
        // Only a non-empty message is required; its exact text is not fixed by this test.
        assertTrue(errorView(otp).messageView.text.isNotEmpty())
    }
}
