package com.lordador.securityapp.app.ui.authentication.fingerprint

import com.lordador.securityapp.app.ui.base.BaseFingerprintDialogActivity

/**
 * The title and description come from arguments, so the fragment must be created with them; a
 * missing key gives "".
 */
class ReactivationFingerprintFragment : FingerprintDialogFragment() {
    override fun getTitle(): String = this.arguments!!.getString(
        BaseFingerprintDialogActivity.EXTRA_TITLE, "")

    override fun getDescription(): String = this.arguments!!.getString(
        BaseFingerprintDialogActivity.EXTRA_DESCRIPTION, "")

    /**
     * The value is kept as the presenter's fingerprintValue. The fallback is only shown while the
     * presenter has a view, meaning the activity is resumed.
     */
    override fun onFingerprintValue(fingerprintValue: String) {
        (activity as? ReactivationFingerprintActivity)?.apply {
            gestureListener?.apply {
                this.fingerprintValue = fingerprintValue
                item?.showFallback()
            }
        }
    }

    override fun onCleanup() { }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
