/*
 * Hosts the OTP screen: it uses a toolbar layout titled with the OTP heading and holds an
 * OTPFragment that receives the launching intent's extras, including the fingerprint value stored
 * under FINGERPRINT_VALUE_KEY. From onCreate to onDestroy the activity is registered with
 * ActivityTracker, and its onFinish callback closes the activity. onResumeAuthentication is
 * overridden with an empty body.
 */
package com.lordador.securityapp.app.ui.otp

import android.os.Bundle

import app.ui.list.click.ActivityTracker

import com.lordador.securityapp.R
import com.lordador.securityapp.app.components.base.BaseActivtyWithAuthentication

class OTPActivity : BaseActivtyWithAuthentication(), ActivityTracker.EventBusListener {
    override fun onResumeAuthentication() {

    }
    override fun onFinish() {
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.base_fragment_activity_w_toolbar)

        ActivityTracker.register(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        // This undoes the registration made in onCreate, so the two calls stay paired over the
        // activity's lifetime.
        ActivityTracker.unregister(this)
    }

    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)

        showTitleResource(R.string.otp_heading)

        // Runs only on a fresh start, so a restored fragment is not replaced by a new one.
        if (savedInstanceState == null) {
            replaceFragment(
                containerView = R.id.container,
                fragment = OTPFragment().apply {
                    arguments = intent.extras
                }
            )
        }
    }

    companion object {
        /**
         * The key combines this activity's canonical class name with a suffix. OTPFragment reads
         * the same key from its arguments.
         */
        val FINGERPRINT_VALUE_KEY = OTPActivity::class.java.canonicalName + ".fingerprintValue"
    }
}
