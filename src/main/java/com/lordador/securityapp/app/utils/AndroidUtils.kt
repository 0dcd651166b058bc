package com.lordador.securityapp.app.utils

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import app.launch.LaunchWorkflow
import com.lordador.securityapp.StartActivity
import com.lordador.securityapp.app.Session
import java.security.MessageDigest
import java.security.cert.X509Certificate
import java.util.Locale

object AndroidUtils {

    /** Device integrity errors: R a rooted device, S an invalid app signature. */
    enum class RCError { R, S }

    private val supportedLanguages = listOf("de", "en")

    /** Set by the start once the app's context is in place. */
    var isInitialized = false
        private set

    fun initialize() {
        isInitialized = true
    }

    @JvmStatic
    fun isEmpty(text: CharSequence?) = text == null || text.isEmpty()

    @JvmStatic
    fun isNotEmpty(text: CharSequence?) = !isEmpty(text)

    /** The language of the bundled pages: the device's when one of them, else German. */
    @JvmStatic
    fun getSupportedLanguage(): String {
        val language = Locale.getDefault().language
        return if (language in supportedLanguages) language else supportedLanguages[0]
    }

    /** Lowercase hex SHA-1 of the certificate's encoded form. */
    @JvmStatic
    fun sha1Fingerprint(certificate: X509Certificate?): String =
            MessageDigest.getInstance("SHA1").digest(certificate!!.encoded).joinToString("") { "%02x".format(it) }

    fun logoutAndFinish(activity: Activity, dialog: DialogInterface, which: Int) {
        dialog.dismiss()
        Session.getInstance().endSession(null)
        activity.finish()
    }

    fun logoutAndRestart(activity: Activity, dialog: DialogInterface, which: Int) {
        dialog.dismiss()
        Session.getInstance().endSession(null)
        // The integrity check stopped the running workflow; the new start makes a fresh one.
        LaunchWorkflow.defaultInstance.currentInstance = null
        activity.startActivity(Intent(activity, StartActivity::class.java)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK))
        activity.finish()
    }
}
