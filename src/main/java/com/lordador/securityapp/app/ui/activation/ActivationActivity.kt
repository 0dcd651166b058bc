/*
 * Hosts the activation screen: it inflates the activation layout and, on a fresh start only, puts
 * an ActivationFragment into the frame with the launching intent's extras as its arguments. On
 * every resume it starts App Center with crash reporting and the shared secret, then passes itself
 * to LaunchWorkflow. Back finishes with RESULT_CANCELED.
 */
package com.lordador.securityapp.app.ui.activation

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.Toolbar
import android.widget.ImageView
import android.widget.TextView
import app.launch.LaunchWorkflow
import com.lordador.securityapp.R
import com.lordador.securityapp.app.components.ToolbarProgressView
import com.lordador.securityapp.app.components.base.BaseActivityWithToolbar
import com.microsoft.appcenter.AppCenter
import com.microsoft.appcenter.crashes.Crashes
import kotterknife.bindView
import app.shared.SharedContext

class ActivationActivity : BaseActivityWithToolbar() {

    /**
     * Each view is looked up by id on first access, so they are only usable after setContentView
     * has inflated the layout.
     */
    val toolbarTitleTextView by bindView<TextView>(R.id.toolbarTitle)
    val toolbarSubTitleTextView by bindView<TextView>(R.id.toolbarSubTitle)
    val toolbarLeftImageView by bindView<ImageView>(R.id.toolbarImageView)
    val toolbarProgressView by bindView<ToolbarProgressView>(R.id.toolbarProgressView)
    val toolbar by bindView<Toolbar>(R.id.toolbar)

    override fun onBackPressed() {
        // The caller reads RESULT_CANCELED to tell that the user left activation by going back. It
        // is set before super, which finishes the activity.
        setResult(Activity.RESULT_CANCELED, Intent())
        super.onBackPressed()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activation_layout)

        // After a state restore the system brings back the fragment, so a new one is created only
        // when savedInstanceState is null.
        savedInstanceState ?: run {
            replaceFragment(R.id.frame,
                ActivationFragment()
                    .apply { arguments = intent.extras })
        }
    }

    override fun onResume() {
        super.onResume()
        AppCenter.start(application, SharedContext.getAppCenterSecret(), Crashes::class.java)
        LaunchWorkflow.onResume(this)
    }
}
