/*
 * Shows a fingerprint prompt dialog and runs one authentication per resume through the shared
 * FingerprintHandler. A successful scan becomes a stored, encrypted value that subclasses receive
 * through onFingerprintValue. onResume starts authentication and onPause cancels it. The paused
 * flag tells the error callback whether an error arrived after the dialog was paused. Errors, help
 * messages and unrecognised scans all go through showError, which shows a message for 1600 ms and,
 * once MAX_ATTEMPTS is reached, reports failure to the host's AuthCallback. Subclasses supply the
 * title and description read when the view is created, and may override onCleanup and
 * dismissDialog.
 */
package com.lordador.securityapp.app.ui.authentication.fingerprint

import android.annotation.TargetApi
import android.content.Context
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.security.keystore.KeyPermanentlyInvalidatedException
import android.support.v4.app.DialogFragment
import android.support.v4.hardware.fingerprint.FingerprintManagerCompat
import android.util.Base64
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import com.lordador.securityapp.R
import com.lordador.securityapp.app.fingerprint.FingerprintHandler
import com.lordador.securityapp.app.utils.AndroidUtils

import app.login.callback.AuthCallback
import app.shared.SharedContext

import java.nio.charset.StandardCharsets
import java.util.UUID

abstract class FingerprintDialogFragment : DialogFragment() {
    private var titleView: TextView? = null
    private var descriptionView: TextView? = null
    private var statusView: TextView? = null
    private var iconView: ImageView? = null
    private var cancelButton: Button? = null

    /**
     * Set only when the host context implements AuthCallback; while it is null, failures and
     * completions reach no one.
     */
    private var listener: AuthCallback? = null

    /**
     * True from onPause until the next onResume; an authentication error arriving in that window
     * reports completion instead of an error.
     */
    private var paused: Boolean = false

    // Authentication is given up after this many failed attempts
    private val MAX_ATTEMPTS = 3
    /**
     * Counts every showError call, including help messages and unrecognised scans; for example the
     * third call makes it 3, which reaches MAX_ATTEMPTS and reports failure instead of showing a
     * message.
     */
    private var failedAttempts = 0

    /**
     * Restores the idle look after an error: hint colour, the default fingerprint icon, status
     * hidden and the description shown again.
     */
    private val hideErrorRunnable = Runnable {
        statusView?.apply {
            setTextColor(resources?.getColor(R.color.fingerprint_verification_hint_color) ?: Color.WHITE)
        }
        iconView?.setImageResource(R.drawable.ic_fp_40px)
        statusView?.visibility = View.GONE
        descriptionView?.visibility = View.VISIBLE
    }

    open fun dismissDialog() {
        dismissAllowingStateLoss()
    }

    fun showError(error: CharSequence?) {
        // Incremented before the check, so the attempt that reaches the limit shows nothing and
        // only reports.
        if (++failedAttempts >= MAX_ATTEMPTS) {
            reportFailure()
        }
        else {
            statusView?.visibility = View.VISIBLE
            descriptionView?.visibility = View.INVISIBLE

            iconView?.setImageResource(R.drawable.ic_fingerprint_error)
            // A null or empty message falls back to the generic not-recognised string.
            if (!AndroidUtils.isEmpty(error))
                statusView?.text = error
            else
                statusView?.text = iconView?.resources?.getString(R.string.fingerprint_not_recognized)

            statusView?.apply {
                setTextColor(
                    resources?.getColor(R.color.fingerprint_verification_warning_color) ?: Color.WHITE)
            }
            // Removing first keeps only one pending reset, so the latest error's message stays for
            // the full 1600 ms.
            statusView?.removeCallbacks(hideErrorRunnable)
            statusView?.postDelayed(hideErrorRunnable, 1600)
        }
    }

    fun reportFailure(exc: Exception? = null) {
        // Below API 23 nothing is reported; the listener is only called on M and later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) listener?.onError(exc)
    }

    @TargetApi(Build.VERSION_CODES.M)
    fun showSuccess() {
        statusView?.text = statusView?.resources?.getString(R.string.fingerprint_success)
        statusView?.visibility = View.VISIBLE
        descriptionView?.visibility = View.INVISIBLE
        // Cancels a pending reset so an earlier error's timer does not hide the success message.
        statusView?.removeCallbacks(hideErrorRunnable)
        iconView?.setImageResource(R.drawable.ic_fingerprint_success)
        statusView?.setTextColor(
            statusView?.resources?.getColor(
                R.color.fingerprint_verification_hint_color, null) ?: Color.WHITE)
    }

    @TargetApi(Build.VERSION_CODES.M)
    fun showErrorResource(resId: Int) {
        // Unlike showError, this counts no attempt, leaves the icon unchanged and schedules no
        // reset, so the message stays until something replaces it.
        statusView?.visibility = View.VISIBLE
        descriptionView?.visibility = View.INVISIBLE
        statusView?.text = SharedContext.getString(resId)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        (context as? AuthCallback)?.apply {
            listener = this
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Retaining the instance keeps the fragment, its listener and its attempt count across
        // configuration changes; not cancelable means only the cancel button, through
        // dismissDialog, closes it.
        retainInstance = true
        setStyle(STYLE_NORMAL, android.R.style.Theme_Material_Light_Dialog_NoActionBar)
        isCancelable = false
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val rootView = inflater.inflate(R.layout.fingerprint_dialog_container, container, false)
        cancelButton = rootView.findViewById(R.id.cancel_button)
        // The layout must contain cancel_button, or this throws.
        cancelButton!!.setOnClickListener { dismissDialog() }
        descriptionView = rootView.findViewById(R.id.fingerprint_description)
        titleView = rootView.findViewById(R.id.fingerprint_title)
        statusView = rootView.findViewById(R.id.fingerprint_status)
        iconView = rootView.findViewById(R.id.fingerprint_icon)
        // Subclasses must be able to answer getTitle and getDescription at view creation, for
        // example from arguments that are already set.
        descriptionView?.text = getDescription()
        titleView?.text = getTitle()
        return rootView
    }

    @TargetApi(Build.VERSION_CODES.M)
    override fun onResume() {
        super.onResume()
        paused = false

        try {
            // Each resume starts a new authentication; onPause cancels it and clears the handler's
            // signal.
            FingerprintHandler.getInstance().authenticate(object: FingerprintManagerCompat.AuthenticationCallback() {
                override fun onAuthenticationError(errMsgId: Int, errString: CharSequence) {
                    if (!paused) {
                        showError(errString)
                        // Delayed to match the error display, so the message is seen before
                        // failure is reported. At the last attempt showError has reported it.
                        if (failedAttempts < MAX_ATTEMPTS) iconView?.postDelayed({ reportFailure() }, 1600)
                    } else {
                        // An error after onPause, such as one caused by the cancel there, counts
                        // as completion rather than failure.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            listener?.onComplete()
                        }
                    }
                }

                override fun onAuthenticationHelp(helpMsgId: Int, helpString: CharSequence) {
                    showError(helpString)
                }

                override fun onAuthenticationFailed() {
                    showError(null)
                }

                override fun onAuthenticationSucceeded(result: FingerprintManagerCompat.AuthenticationResult?) {
                    var base64Encoded: String? = null
                    try {
                        FingerprintHandler.getInstance().apply {
                            // With a stored value, the cipher unlocked by the scan is checked
                            // against it; without one, this is first use, and a new value is
                            // created and stored.
                            val savedKey = prefs.getString("FINGER_PRINT_VALUE_KEY", null)
                            base64Encoded = if (savedKey != null) {
                                val data = Base64.decode(savedKey.trim(), Base64.DEFAULT)
                                // use data to check if instance is valid.
                                if (FingerprintHandler.initialized) {
                                    // When the handler's initialized flag is set, it is cleared
                                    // and the result is null, which takes the failure path below.
                                    FingerprintHandler.initialized = false
                                    null
                                } else {
                                    // The decrypted bytes are discarded, because the call only has
                                    // to succeed; the stored Base64 text itself is what gets
                                    // passed on.
                                    cipher.doFinal(data)
                                    savedKey
                                }
                            } else {
                                // The IV is read from the cipher the scan unlocked and saved with
                                // the value so the value can be decrypted later.
                                val iv = cipher.iv
                                //create uuid as config value
                                val initValue = UUID.randomUUID().toString().toByteArray(StandardCharsets.UTF_8)
                                //encrypt value
                                val encryptedValue = cipher.doFinal(initValue)
                                //base64 encode encrypted uuid so we get a "String" for sharedPreferences
                                val encodedKey = Base64.encodeToString(encryptedValue, Base64.DEFAULT)
                                //store encrypted String in sharedPreferences

                                prefs.edit().apply {
                                    putString("FINGER_PRINT_VALUE_KEY", encodedKey.trim())
                                    // persist initialization vector
                                    putString("FINGER_PRINT_VALUE_IV",
                                        Base64.encodeToString(iv, Base64.DEFAULT))
                                    // commit writes synchronously, so the value is stored before
                                    // it is passed on.
                                    commit()
                                }
                                // Passed on trimmed too, as the stored value is on later reads.
                                encodedKey.trim()
                            }
                        }
                    }
                    catch (ex: Exception) {
                        // Any failure, such as a cipher that cannot decrypt the stored data,
                        // leaves no value and leads to invalidation below.
                        base64Encoded = null
                    }
                    base64Encoded?.let { onFingerprintValue(it) } ?: run {
                        // The migration flag defaults to true, so the first failure on a device
                        // also clears it; both branches invalidate the fingerprint and report a
                        // FingerprintDecodingException.
                        val migrationPending = FingerprintHandler.getInstance().prefs.getBoolean("migration_1_6_to_2_0", true)
                        if (migrationPending) {
                            FingerprintHandler.getInstance().invalidateFingerprint()
                            FingerprintHandler.getInstance().prefs.edit().putBoolean("migration_1_6_to_2_0", false).commit()
                            reportFailure(FingerprintDecodingException())
                        } else {
                            FingerprintHandler.getInstance().invalidateFingerprint()
                            reportFailure(FingerprintDecodingException())
                        }
                    }
                }
            })
        } catch (e: KeyPermanentlyInvalidatedException) {
            // A key that has been invalidated, for example by a change in enrolled fingerprints,
            // is passed to the listener as the failure cause.
            reportFailure(e)
        } catch (e: Exception) {
            // Any other failure, such as a cipher that could not be set up, is reported the same
            // way.
            reportFailure(e)
        }
    }

    abstract fun getTitle(): String
    abstract fun getDescription(): String
    /**
     * Receives the Base64 text of the stored encrypted value after a successful scan, not the
     * decrypted bytes.
     */
    abstract fun onFingerprintValue(fingerprintValue: String)

    open fun onCleanup() { }

    override fun onDestroyView() {
        super.onDestroyView()
        // Hook that lets subclasses clean up once the view is gone.
        onCleanup()
    }

    override fun onPause() {
        super.onPause()
        paused = true
        val handler = FingerprintHandler.getInstance()
        // Cancelling and clearing the shared signal stops the scan while paused; paused is set
        // first, so the resulting error counts as completion.
        handler.cancellationSignal?.apply {
            cancel()
            handler.cancellationSignal = null
        }
    }

    /**
     * Reported when, after a successful scan, no fingerprint value could be produced or checked.
     */
    class FingerprintDecodingException : Exception()
}
