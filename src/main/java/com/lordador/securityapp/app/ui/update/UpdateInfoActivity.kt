/*
 * Shows the release notes for an available app update and lets the user either open the store
 * listing or defer the update. The update details arrive as a Parceler-wrapped extra under
 * EXTRA_UPDATE_INFO. onPostCreate unwraps them, shows the mandatory or optional button set, and
 * fetches the full notes on an IO thread before rendering them as HTML. Results go back to the
 * caller through setResult: RESULT_CODE_UPDATE_LATER on deferral or when the notes fail to load,
 * and RESULT_CANCELED on the tracker's cancel event.
 */
package com.lordador.securityapp.app.ui.update

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Parcelable
import android.view.View
import app.config.environments.ServerConfig
import app.ui.list.click.ActivityTracker
import app.launch.LaunchWorkflow
import com.lordador.securityapp.R
import com.lordador.securityapp.app.Session
import com.lordador.securityapp.app.components.ButtonWithProgressView
import com.lordador.securityapp.app.components.StatusView
import com.lordador.securityapp.app.components.base.BaseActivityWithToolbar
import com.lordador.securityapp.app.data.api.AuthenticationService
import com.lordador.securityapp.app.data.api.ServiceFactory
import app.shared.addSubscription
import kotterknife.bindView
import org.markdownj.MarkdownProcessor
import org.parceler.Parcels
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers
import rx.subscriptions.CompositeSubscription
import us.feras.mdv.MarkdownView

/**
 * Receives ActivityTracker callbacks while registered, from onCreate until onDestroy.
 */
class UpdateInfoActivity : BaseActivityWithToolbar(), ActivityTracker.EventBusListener {

    private val markDownView by bindView<MarkdownView>(R.id.markDownView)
    private val statusView by bindView<StatusView>(R.id.statusView)
    private val updateNowMandatoryButton by bindView<ButtonWithProgressView>(R.id.updateNowMandatoryButton)
    private val updateNowOptionalButton by bindView<ButtonWithProgressView>(R.id.updateNowOptionalButton)
    private val updateLaterOptionalButton by bindView<ButtonWithProgressView>(R.id.updateLaterOptionalButton)
    /**
     * Stays null until onPostCreate unwraps the intent extra, so a back press before then just
     * finishes.
     */
    private var updateInfo: AuthenticationService.UpdateInfo? = null
    private val subscriptions = CompositeSubscription()

    override fun onCancelled() {
        setResult(Activity.RESULT_CANCELED)
        finish()
    }

    override fun onBackPressed() {
        // Only a known optional update reports a deferral. When updateInfo is null or mandatory,
        // the activity finishes without setting a result here.
        if (updateInfo?.isMandatory() == false) {
            setResult(LaunchWorkflow.RESULT_CODE_UPDATE_LATER)
            finish()
        } else
            finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.updateinfo_layout)
        ActivityTracker.register(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        ActivityTracker.unregister(this)
        // Clearing unsubscribes the pending notes request, so its callbacks cannot touch views
        // after destruction.
        subscriptions.clear()
    }

    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        supportActionBar!!.setDisplayHomeAsUpEnabled(false)
        updateNowMandatoryButton.setText(R.string.update_now_button)
        updateNowOptionalButton.setText(R.string.update_now_button)
        updateLaterOptionalButton.setText(R.string.update_later_button)

        // All buttons start hidden, and the matching set is shown below once updateInfo is known
        // to be present.
        updateNowMandatoryButton.visibility = View.GONE
        updateNowOptionalButton.visibility = View.GONE
        updateLaterOptionalButton.visibility = View.GONE

        statusView.visibility = View.VISIBLE
        statusView.showStatus(R.string.loading, true)
        updateNowMandatoryButton.setOnClickListener { openStoreListing(this) }
        updateNowOptionalButton.setOnClickListener { openStoreListing(this) }
        updateLaterOptionalButton.setOnClickListener {
            setResult(LaunchWorkflow.RESULT_CODE_UPDATE_LATER)
            finish()
        }
        // The `is` check below also acts as the null check, so a missing extra ends the activity
        // at once.
        updateInfo = Parcels.unwrap<AuthenticationService.UpdateInfo>(intent.getParcelableExtra<Parcelable>(EXTRA_UPDATE_INFO))
        if (updateInfo is AuthenticationService.UpdateInfo) {
            val serviceFactory = ServiceFactory.getServiceFactory()
            val authenticationService = serviceFactory.authenticationService
            // Fetches the full notes from the update's release-notes URL, using the anonymous
            // token header and the selected server's key. The request runs on the IO scheduler and
            // its results are delivered on the main thread.
            subscriptions.addSubscription(authenticationService.getUpdateInfoContent(updateInfo?.getFullReleaseNotesUrl(), Session.getInstance().getAnonToken()!!.getAuthenticationHeaderValue(), ServerConfig.instance.selectedServer!!.primaryKey)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(
                            { response ->
                                val content = response.body()?.string()
                                content?.let {
                                    // list items get an empty line before them so they render as a list
                                    var markdownText = ""
                                    // For example, "Fixes:\n- a\n- b" becomes "Fixes:\n\n- a\n\n-
                                    // b\n", so each bullet is separated from the line before it.
                                    content.split("\n").forEach { line ->
                                        if (line.startsWith("*") || line.startsWith("-"))
                                            markdownText += "\n"
                                        markdownText += line + "\n"

                                    }

                                    // The bundled app_update.css stylesheet is linked ahead of the
                                    // HTML that MarkdownProcessor produces.
                                    markDownView.loadDataWithBaseURL(
                                            "fake://",
                                            "<link rel='stylesheet' type='text/css' href='file:///android_asset/Web/app_update.css' />${MarkdownProcessor().markdown(markdownText)}",
                                            "text/html",
                                            "UTF-8",
                                            null)
                                }
                                // The loading status is hidden even when the body is null, which
                                // leaves the notes area blank.
                                statusView.visibility = View.GONE
                            },
                            {
                                // A failed notes request does not block the launch: the caller
                                // gets the update-later result, even for a mandatory update.
                                setResult(LaunchWorkflow.RESULT_CODE_UPDATE_LATER)
                                finish()
                            }, {}))
            // A mandatory update offers only the update-now button, so it cannot be deferred from
            // the screen.
            if (updateInfo!!.isMandatory())
                updateNowMandatoryButton.visibility = View.VISIBLE
            else {
                updateNowOptionalButton.visibility = View.VISIBLE
                updateLaterOptionalButton.visibility = View.VISIBLE
            }
            // Uses the update's title when it has one, otherwise the app name.
            updateInfo!!
                    .title
                    ?.let { showTitleText(it) } ?: run { showTitleResource(R.string.app_name) }
        } else finish()
    }

    /**
     * Refresh events from the tracker are ignored.
     */
    override fun onRefresh() {}


    private fun openStoreListing(activity: UpdateInfoActivity) {
        val marketAppIdentifier = "at.easybank.securityapp"
        try {
            // fails when no environment is configured
            ServerConfig.instance.selectedServer!!
            activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + if (ServerConfig.isAlternateBrand) "at.easybank.securityapp" else "com.lordador.securityapp")))
        } catch (anfe: ActivityNotFoundException) {
            ServerConfig.instance.selectedServer!!
            activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + if (!ServerConfig.isAlternateBrand) "com.lordador.securityapp" else marketAppIdentifier)))
        }

    }

    companion object {

        /**
         * Callers must put the Parceler-wrapped UpdateInfo under this key, which is namespaced by
         * the class's canonical name.
         */
        @JvmField
        val EXTRA_UPDATE_INFO = UpdateInfoActivity::class.java.canonicalName + ".updateInfo"
    }


}
