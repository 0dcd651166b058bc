/*
 * Settings screen where the user picks gesture or fingerprint as the access method, with a
 * checkmark on the mode currently stored in the session's user info. Tapping either row calls
 * startAuthenticationChange, which starts the matching change activity under the shared
 * requestCode. The fingerprint path first asks FingerprintHandler about availability. It then
 * picks ConfirmWithPin or Default mode from the user's stored fingerprint state and a preference
 * flag. onResume and a RESULT_OK result both call updateSelectedMode, so the checkmarks follow any
 * change made in the launched activity.
 */
package com.lordador.securityapp.app.ui.settings

import android.app.Activity
import android.app.ActivityOptions
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import app.callback.action.showSimpleDialog
import app.shared.SharedContext
import com.lordador.securityapp.R
import com.lordador.securityapp.app.Session
import com.lordador.securityapp.app.components.base.BaseMenuFragment
import com.lordador.securityapp.app.data.api.model.UserInfo
import com.lordador.securityapp.app.fingerprint.FingerprintHandler
import com.lordador.securityapp.app.ui.authentication.fingerprint.ChangeToFingerprintActivity
import com.lordador.securityapp.app.ui.authentication.gesture.ChangeToGestureActivity

class AccessSettingsFragment : BaseMenuFragment() {

    override fun getMenuItemId() = 8

    override fun getTitleResId() = com.lordador.securityapp.R.string.authtype_heading

    /**
     * Every launch from this screen passes this code, and onActivityResult acts only on results
     * that carry it; any other request code goes to the superclass.
     */
    val requestCode: Int = 3113

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(
            com.lordador.securityapp.R.layout.fragment_access_settings,
            container,
            false
        )
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The fingerprint row's label is replaced at runtime from a string resource, overriding
        // whatever text the layout holds.
        requireView().findViewById<TextView>(R.id.settings_access_fingerprint_text).text =
            SharedContext.getString(com.lordador.securityapp.R.string.authtype_touchid)

        // Neither row checks the current mode, so tapping the row that is already selected starts
        // the change flow again.
        requireView().findViewById<LinearLayout>(R.id.settings_access_gesture_layout).setOnClickListener {
            startAuthenticationChange(UserInfo.AuthenticationMode.Gesture)
        }
        requireView().findViewById<LinearLayout>(R.id.settings_access_fingerprint_layout).setOnClickListener {
            startAuthenticationChange(UserInfo.AuthenticationMode.FingerPrint)
        }

        // If userInfo is null or its mode is neither Gesture nor FingerPrint, both checkmarks keep
        // their layout visibility.
        updateSelectedMode()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }


    /**
     * Gesture is launched through SharedContext with no animation, while both fingerprint launches
     * go through the fragment's own startActivityForResult with a modal animation. Any other mode
     * does nothing.
     */
    fun startAuthenticationChange(authenticationMode: UserInfo.AuthenticationMode) {
        if (authenticationMode == UserInfo.AuthenticationMode.Gesture) {
            SharedContext.startActivityForResult(
                Intent(
                    SharedContext.getSharedContext(),
                    ChangeToGestureActivity::class.java
                ), requestCode
            )
        } else if (authenticationMode == UserInfo.AuthenticationMode.FingerPrint) {
            val handler = FingerprintHandler.getInstance()
            when (handler.checkAvailability()) {
                FingerprintHandler.State.NotAvailabe -> {
                    // The dialog needs a host activity, so a detached fragment silently ignores
                    // the tap.
                    if (activity != null) {
                        showSimpleDialog(
                            activity!!,
                            getString(com.lordador.securityapp.R.string.chooseaccessmethod_fingerprint_title),
                            getString(com.lordador.securityapp.R.string.chooseaccessmethod_fingerprint_not_enabled_info),
                            getString(com.lordador.securityapp.R.string.button_ok_title),
                            null,
                            true
                        )
                    }
                }
                FingerprintHandler.State.Available -> {
                    val option = ActivityOptions.makeCustomAnimation(
                        SharedContext.getSharedContext(),
                        com.lordador.securityapp.R.anim.activity_enter_modal,
                        com.lordador.securityapp.R.anim.activity_exit_modal_parent
                    )
                    // True if any of the four checks fails: the user has no fingerprint, its
                    // status is not set, the "reactivation_necessary" flag is true (a missing flag
                    // reads as false), or handler.isAvailable() is false. For example, a set
                    // fingerprint with the flag true gives ConfirmWithPin. The !! throws if the
                    // session has no user info.
                    val needsNewRegistration = !(Session.instance.userInfo!!.hasFingerprint() &&
                            Session.instance.userInfo!!.getFingerprintStatus().isSet &&
                            !handler.prefs.getBoolean("reactivation_necessary", false) &&
                            handler.isAvailable())

                    if (needsNewRegistration) {
                        startActivityForResult(
                            ChangeToFingerprintActivity.createIntent(
                                SharedContext.getSharedContext(),
                                ChangeToFingerprintActivity.Mode.ConfirmWithPin
                            ), requestCode, option.toBundle()
                        )
                    } else {
                        // Default mode is used only when the existing fingerprint registration
                        // passed all four checks above.
                        startActivityForResult(
                            ChangeToFingerprintActivity.createIntent(
                                SharedContext.getSharedContext(),
                                ChangeToFingerprintActivity.Mode.Default
                            ), requestCode, option.toBundle()
                        )
                    }
                }
                // No fingerprint enrolled or permitted yet: the tap does nothing.
                FingerprintHandler.State.NotActivated -> {}
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Refreshes the checkmarks on every return to the screen, including after a change
        // activity finishes.
        updateSelectedMode()
    }

    /**
     * A null userInfo or any other mode leaves the checkmarks untouched.
     */
    fun updateSelectedMode() {
        if (Session.instance.userInfo?.getAuthenticationMode() == UserInfo.AuthenticationMode.Gesture) {
            updateCheckmarks(true)
        } else if (Session.instance.userInfo?.getAuthenticationMode() == UserInfo.AuthenticationMode.FingerPrint) {
            updateCheckmarks(false)
        }
    }

    /**
     * Exactly one checkmark is visible. INVISIBLE, not GONE, keeps the hidden checkmark's space so
     * the rows do not shift.
     */
    fun updateCheckmarks(isGestureMode: Boolean) {
        requireView().findViewById<ImageView>(R.id.settings_access_fingerprint_checkmark).visibility =
            if (isGestureMode) View.INVISIBLE else View.VISIBLE
        requireView().findViewById<ImageView>(R.id.settings_access_gesture_checkmark).visibility =
            if (isGestureMode) View.VISIBLE else View.INVISIBLE
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // A result equal to ChangeToFingerprintActivity.resultCode starts the fingerprint change
        // again in ConfirmWithPin mode, through SharedContext and under the same request code,
        // without the modal animation.
        if(requestCode == this.requestCode && resultCode == ChangeToFingerprintActivity.resultCode) {
                SharedContext.startActivityForResult(
                    ChangeToFingerprintActivity.createIntent(
                        SharedContext.getSharedContext(),
                        ChangeToFingerprintActivity.Mode.ConfirmWithPin
                    ), this.requestCode
                )
        }
        else if (requestCode == this.requestCode && resultCode == Activity.RESULT_OK) {
            // Other result codes under this request code, and every other request code, fall
            // through to the superclass.
            updateSelectedMode()
        } else
            super.onActivityResult(requestCode, resultCode, data)
    }
}
