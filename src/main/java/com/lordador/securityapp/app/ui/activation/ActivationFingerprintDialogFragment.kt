/*
 * Fingerprint dialog for activation: it shows the activation title and hint, and passes each value
 * read to its target fragment through the listener interface below. The target fragment must be
 * set and must implement that interface, since the cast throws otherwise. Cleanup does nothing
 * here.
 */
package com.lordador.securityapp.app.ui.activation

import com.lordador.securityapp.R
import com.lordador.securityapp.app.ui.authentication.fingerprint.FingerprintDialogFragment
import app.shared.SharedContext

class ActivationFingerprintDialogFragment : FingerprintDialogFragment() {

    override fun getTitle(): String {
        return SharedContext.getString(R.string.fingerprint_activate_title)
    }

    override fun getDescription(): String {
        return SharedContext.getString(R.string.fingerprint_activate_hint)
    }

    override fun onFingerprintValue(fingerprintValue: String) {
        (targetFragment as ActivationFingerprintDialogFragmentListener).onFingerprintEntered(fingerprintValue)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onCleanup() {
    }

    interface ActivationFingerprintDialogFragmentListener {
        fun onFingerprintEntered(fingerprintValue: String)
    }
}
