/*
 * Start screen that acts as the OtpStartView for an OtpStartPresenter. The presenter pushes the
 * greeting, info text, order availability and count, fingerprint state and errors into the show
 * methods, each of which looks its view up again in the inflated layout. Two cards feed
 * onCardClick. Index 0 opens or loads an order by comparing the presenter's order with the latest
 * SecureTAN notification. Index 1 starts VerifyFingerprintActivity for a result on the host
 * activity. The fragment also adds an options menu and, when ServerConfig is not configured, makes
 * an image button open a web page.
 */
package com.lordador.securityapp.app.ui.start

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import app.config.environments.ServerConfig
import app.ui.otp.start.OtpStartPresenter
import app.ui.otp.start.OtpStartView
import app.shared.SharedContext
import com.lordador.securityapp.R
import com.lordador.securityapp.app.Session
import com.lordador.securityapp.app.components.AbleRelativeLayout
import com.lordador.securityapp.app.components.base.mvp.BaseMenuMVPFragment
import com.lordador.securityapp.app.data.api.Errors
import com.lordador.securityapp.app.data.api.model.NotificationType
import com.lordador.securityapp.app.ui.MainActivity
import com.lordador.securityapp.app.ui.authentication.fingerprint.VerifyFingerprintActivity
import app.callback.action.showSimpleDialog

class MainFragment : BaseMenuMVPFragment<OtpStartPresenter>(), OtpStartView {

    override fun isExpanded() = true
    override fun showInfo(info: String) {
        requireView().findViewById<TextView>(R.id.main_card_pin_description).text = info
    }

    /**
     * The arrow uses GONE, so it takes no space while orders are unavailable. Only the card's
     * children are toggled here, while showFingerprintState also toggles the pin card itself.
     */
    override fun showOrderAvailable(available: Boolean) {
        requireView().findViewById<AbleRelativeLayout>(R.id.main_card_sectan).isChildrenEnabled = available
        requireView().findViewById<ImageView>(R.id.main_card_sectan_arrow).visibility = if(available) View.VISIBLE else View.GONE
    }

    override fun showGreeting(greeting: String) {
        requireView().findViewById<TextView>(R.id.main_welcome_text).text = greeting
    }

    /**
     * Only 0 and 1 have fixed strings. Any other value, negatives included, goes into the
     * formatted string, so 5 gives start_orders_moreorders filled with 5.
     */
    override fun showOrderCount(orderCount: Int) {
        when(orderCount) {
            1 -> {
                requireView().findViewById<TextView>(R.id.main_card_sectan_description).setText(
                    com.lordador.securityapp.R.string.start_orders_oneorder
                )
            }
            0 -> {
                requireView().findViewById<TextView>(R.id.main_card_sectan_description).setText(
                    com.lordador.securityapp.R.string.start_orders_noorders
                )
            }
            else -> {
                requireView().findViewById<TextView>(R.id.main_card_sectan_description).text = getString(
                    com.lordador.securityapp.R.string.start_orders_moreorders, orderCount
                )
            }
        }
    }

    override fun showFingerprintState(enabled: Boolean) {
        requireView().findViewById<AbleRelativeLayout>(R.id.main_card_pin).isEnabled = enabled
        requireView().findViewById<AbleRelativeLayout>(R.id.main_card_pin).isChildrenEnabled = enabled
        requireView().findViewById<ImageView>(R.id.main_card_pin_arrow).visibility = if (enabled) View.VISIBLE else View.GONE
    }

    override fun createPresenter() = OtpStartPresenter()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without this, onCreateOptionsMenu is not called and the start menu never appears.
        setHasOptionsMenu(true)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView().findViewById<TextView>(R.id.main_card_sectan_title).text = requireView().findViewById<TextView>(R.id.main_card_sectan_title).text.toString()
        requireView().findViewById<TextView>(R.id.main_card_pin_title).text = requireView().findViewById<TextView>(R.id.main_card_pin_title).text.toString()

        // The indexes passed here must match the branches in onCardClick: 0 for the order card, 1
        // for the pin card.
        requireView().findViewById<AbleRelativeLayout>(R.id.main_card_sectan).setOnClickListener {
            onCardClick(0)
        }
        requireView().findViewById<AbleRelativeLayout>(R.id.main_card_pin).setOnClickListener {
            onCardClick(1)
        }
        // When configured, the button is removed from the layout and never gets a click listener.
        if(ServerConfig.isConfigured) {
            requireView().findViewById<ImageView>(R.id.klarAdButton).visibility = View.GONE
        } else {

            // If starting the view intent throws, for example because no app can handle it, the
            // exception is caught and the tap does nothing.
            requireView().findViewById<ImageView>(R.id.klarAdButton).setOnClickListener { _ ->
                try {
                    val policyIntent = Intent(Intent.ACTION_VIEW, Uri.parse("https://product.example"))
                    try {
                        startActivity(policyIntent)
                    } catch (e: Throwable) {
                    }
                } catch (e: Throwable) {
                }
            }
        }
    }

    /**
     * Does nothing while the fragment has no activity, and any index other than 0 or 1 is ignored.
     */
    fun onCardClick(cardIndex: Int) {
        if (activity != null) {
            when (cardIndex) {
                0 -> {
                    val lastNotification =
                        Session.instance.pushNotificationHandler.findNotification(
                            NotificationType.SecureTAN
                        )
                    // If the presenter holds order A and the notification points to B, B is
                    // loaded. If it holds an order and no newer notification id exists, that order
                    // is opened. With no order, the notification's id is loaded if present. With
                    // neither, nothing happens.
                    if (presenter.order != null && lastNotification != null && lastNotification.id != null && presenter.order?.id != lastNotification.id) {
                        presenter.loadOrder(lastNotification.id!!, true)
                    } else if (presenter.order != null) {
                        Session.instance.pushNotificationHandler.openOrder(
                            presenter.order!!
                        )
                    } else if (lastNotification != null && lastNotification.id != null) {
                        presenter.loadOrder(lastNotification.id!!, true)
                    }
                }
                1 -> {
                    val intent =
                        VerifyFingerprintActivity.createIntent(
                            activity!!,
                            VerifyFingerprintActivity.Mode.VerificationForOTP
                        )
                    // The activity starts this, so the result goes to the activity's
                    // onActivityResult under MainActivity.requestCode, not to this fragment.
                    activity!!.startActivityForResult(intent, MainActivity.requestCode)
                }
            }
        }
    }

    /**
     * The message comes from getLocalizedErrorMessage, which is handed error_undefined_info, while
     * the title and button use fixed strings.
     */
    override fun showError(errors: Errors) {
        showSimpleDialog(
            activity,
            SharedContext.getString(com.lordador.securityapp.R.string.generic_error_title),
            errors.getLocalizedErrorMessage(com.lordador.securityapp.R.string.error_undefined_info),
            SharedContext.getString(com.lordador.securityapp.R.string.button_ok_title),
            null,
            true
        )
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onCreateOptionsMenu(menu: Menu?, inflater: MenuInflater?) {
        super.onCreateOptionsMenu(menu, inflater)
        // Both parameters are nullable, so a null inflater adds no items.
        inflater?.inflate(com.lordador.securityapp.R.menu.start_fragment_menu, menu)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {

        return inflater.inflate(
            com.lordador.securityapp.R.layout.start_fragment,
            container,
            false
        )
    }
}
