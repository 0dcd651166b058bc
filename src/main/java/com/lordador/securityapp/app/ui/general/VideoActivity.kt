/*
 * Lists two videos, and tapping one launches YouTubePlayerActivity with that video's link as an
 * extra, using modal slide animations. Its layout also holds a welcome section, which is hidden
 * here; WelcomeActivity extends this class and shows that section instead.
 */
package com.lordador.securityapp.app.ui.general

import android.app.ActivityOptions
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import app.resources.ResourceIds
import com.lordador.securityapp.R
import com.lordador.securityapp.app.components.base.BaseActivtyWithAuthentication
import com.lordador.securityapp.app.ui.video.YouTubePlayerActivity
import app.shared.SharedContext

open class VideoActivity : BaseActivtyWithAuthentication() {

    companion object {
        /**
         * The activity is passed in explicitly because the launcher lives in the companion object
         * and has no instance of its own.
         */
        internal fun startVideoActivity(activity: VideoActivity, url: String) {
            val playerIntent = Intent(activity, YouTubePlayerActivity::class.java)
            playerIntent.putExtra(YouTubePlayerActivity.EXTRA_URL, url)

            // The first animation applies to the player coming in and the second to this screen
            // underneath it.
            val options = ActivityOptions.makeCustomAnimation(activity, R.anim.activity_enter_modal, R.anim.activity_exit_modal_parent)
            activity.startActivity(playerIntent, options?.toBundle())
        }
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_welcome_video)

        // Each tile passes its own link string, so video1 plays video_link1 and video2 plays
        // video_link2.
        findViewById<RelativeLayout>(ResourceIds.video1).setOnClickListener { startVideoActivity(this, SharedContext.getString(R.string.video_link1)) }
        findViewById<RelativeLayout>(ResourceIds.video2).setOnClickListener { startVideoActivity(this, SharedContext.getString(R.string.video_link2)) }
        findViewById<TextView>(ResourceIds.text2_1).setText(SharedContext.getString(R.string.video_video2_text))
        // Subclasses that need the welcome section must show it again after calling
        // super.onCreate.
        findViewById<RelativeLayout>(ResourceIds.welcome_layout).visibility = View.GONE
    }

    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        showTitleResource(R.string.video_title)
    }

    /**
     * WelcomeActivity does not override this, so it returns false for that screen too.
     */
    override fun isAnimationEnabled(): Boolean {
        return false
    }
}
