/*
 * Shows the fingerprint prompt for ChangeToFingerprintActivity, taking its text from the fragment
 * arguments. A reading's value is stored as the presenter's lastCode, and the fragment then either
 * enrolls it right away or reports success to the view.
 */
package com.lordador.securityapp.app.ui.authentication.fingerprint

import com.lordador.securityapp.R
import com.lordador.securityapp.app.Session
import com.lordador.securityapp.app.ui.base.BaseFingerprintDialogActivity

class ChangeToFingerprintFragment : FingerprintDialogFragment() {

    /**
     * The arguments come from createFingerprintDialog, and a missing key gives "".
     */
    override fun getTitle() = arguments!!.getString(BaseFingerprintDialogActivity.EXTRA_TITLE, "")

    override fun getDescription() = arguments!!.getString(BaseFingerprintDialogActivity.EXTRA_DESCRIPTION, "")

    override fun onCleanup() {

    }

    /**
     * Closing the dialog closes the host activity, using the modal exit animation.
     */
    override fun dismissDialog() {
        (activity as ChangeToFingerprintActivity?)?.let {
            it.finish()
            it.overridePendingTransition(R.anim.activity_enter_modal, R.anim.activity_exit_modal_parent)
        }
    }

    /**
     * Enrollment starts only if the user has a fingerprint, its status is set, the
     * "reactivation_necessary" preference is false and the handler is available; if any of these
     * fails, for example no fingerprint, the view gets showSuccess instead.
     */
    override fun onFingerprintValue(code: String) {
        showSuccess()
        val enrollActivity = activity as ChangeToFingerprintActivity?
        enrollActivity?.presenter?.let {
            it.lastCode = code

            val handler = it.fingerprintHandler
            if (Session.getInstance().userInfo!!.hasFingerprint()) {
                if ((!Session.getInstance().userInfo!!.getFingerprintStatus().isSet)
                        || (handler.prefs.getBoolean("reactivation_necessary", false))
                        || (!handler.isAvailable())
                        ) {
                    it.item?.showSuccess()
                } else {
                    it.enrollFingerprint(code)
                }
            } else {
                it.item?.showSuccess()
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
