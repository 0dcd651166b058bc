/*
 * Displays a one-time password that arrives in a push notification. The presenter is built with
 * the fingerprint value from the arguments and drives the screen through three exclusive states.
 * showProgress shows the progress block, showOtp shows the password with its expiry, and
 * showDialog shows the error view with a title and message. Each state method sets the visibility
 * of all three views, so the most recent call decides what is on screen. The info text is set
 * once, in onViewCreated, from an HTML string resource.
 */
package com.lordador.securityapp.app.ui.otp

import android.os.Bundle
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import app.ui.otp.OtpRequestPresenter
import app.ui.otp.OtpView

import app.shared.SharedContext

import com.lordador.securityapp.R
import com.lordador.securityapp.app.components.ErrorView
import com.lordador.securityapp.app.components.base.mvp.BaseMVPFragment
import com.lordador.securityapp.app.data.api.model.PushNotification

import java.text.SimpleDateFormat

class OTPFragment : BaseMVPFragment<OtpRequestPresenter>(), OtpView {

    override fun createPresenter(): OtpRequestPresenter {
        // With no arguments or no value under the key, the presenter gets an empty string instead.
        val fingerprintValue = arguments?.getString(OTPActivity.FINGERPRINT_VALUE_KEY)
        return if (fingerprintValue != null) OtpRequestPresenter(fingerprintValue) else OtpRequestPresenter(
            ""
        )
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_otp, container, false)
    }

    override fun showDialog(title: String, message: String) {
        requireView().findViewById<LinearLayout>(R.id.progress).visibility = View.GONE
        requireView().findViewById<LinearLayout>(R.id.otpContainer).visibility = View.GONE
        requireView().findViewById<ErrorView>(R.id.errorView).let { error ->
            error.titleView.text = title
            error.messageView.text = message
            error.visibility = View.VISIBLE
            // A ViewPropertyAnimator starts by itself, so the error view fades to full opacity
            // over 200 ms without an explicit start call.
            error.animate().alpha(1f).setDuration(200)

        }
    }

    override fun showOtp(notification: PushNotification) {
        requireView().findViewById<LinearLayout>(R.id.progress).visibility = View.GONE
        requireView().findViewById<LinearLayout>(R.id.otpContainer).visibility = View.VISIBLE
        requireView().findViewById<RelativeLayout>(R.id.errorView).visibility = View.GONE
        requireView().findViewById<TextView>(R.id.otpTextView).text =
            notification.secureValue
        // The expiry is formatted with a day.month.year hour:minute pattern using the device's
        // default locale and time zone, then inserted into the otp_receive_expire string.
        requireView().findViewById<TextView>(R.id.otp_receive_expire).text =
            SharedContext.getStringWithArgs(
                R.string.otp_receive_expire,
                SimpleDateFormat("dd.MM.yyyy HH:mm").format(notification.validUntil)
            )
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The resource text contains HTML markup, which fromHtml turns into styled text.
        requireView().findViewById<TextView>(R.id.otpInfoText).text =
            Html.fromHtml(SharedContext.getString(R.string.otp_receive_infotext))

    }

    /**
     * Progress hides both the password and the error view, so no stale password or error stays
     * visible while a request runs.
     */
    override fun showProgress() {
        requireView().findViewById<LinearLayout>(R.id.progress).visibility = View.VISIBLE
        requireView().findViewById<LinearLayout>(R.id.otpContainer).visibility = View.GONE
        requireView().findViewById<RelativeLayout>(R.id.errorView).visibility = View.GONE
    }


}
