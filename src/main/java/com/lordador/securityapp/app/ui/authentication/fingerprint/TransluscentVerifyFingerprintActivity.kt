/*
 * Finishes on completion, after first dropping the held fingerprint dialog reference.
 */
package com.lordador.securityapp.app.ui.authentication.fingerprint

class TransluscentVerifyFingerprintActivity : VerifyFingerprintActivity() {
    override fun onComplete() {
        fingerprintDialog = null
        finish()
    }
}
