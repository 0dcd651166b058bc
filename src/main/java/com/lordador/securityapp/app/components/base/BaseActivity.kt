/*
 * Common base for the app's activities that handles transitions, lifecycle reporting, fragment
 * swapping and a debug menu. Each lifecycle callback calls super first and then reports to
 * ActivityTracker. onCreate also hands the activity to SharedContext. Enter and exit transitions
 * depend on isAnimationEnabled, which subclasses may override.
 */
package com.lordador.securityapp.app.components.base

import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.app.AppCompatActivity
import android.view.KeyEvent
import android.view.Menu
import android.view.MenuItem
import android.view.WindowManager
import app.config.environments.ServerConfig
import app.ui.list.click.ActivityTracker
import com.lordador.securityapp.R
import com.lordador.securityapp.app.Session
import com.lordador.securityapp.app.components.debug.DebugActivity
import app.shared.SharedContext

abstract class BaseActivity : AppCompatActivity()
{
        /**
         * javaClass is the runtime subclass, so each activity type gets its own tag: the
         * subclass's canonical name followed by ".fragmentTag".
         */
        private val fragmentTag = javaClass.canonicalName + ".fragmentTag"

        /**
         * Called from onCreate; overridePendingTransition affects the transition about to run,
         * here the one bringing this activity in.
         */
        protected open fun overrideEnterAnimation()
        {
                if (isAnimationEnabled())
                        overridePendingTransition(R.anim.activity_enter, R.anim.activity_exit_parent)
        }

        /**
         * Called from onPause. When animations are off, 0 and 0 suppress the transition instead of
         * leaving the system default.
         */
        protected open fun overrideExitAnimation()
        {
                if (isAnimationEnabled())
                        overridePendingTransition(R.anim.activity_enter_parent, R.anim.activity_exit)
                else
                        overridePendingTransition(0, 0)
        }

        protected open fun isAnimationEnabled() : Boolean
        {
                return true
        }

        // Any touch or key counts as activity for the session's inactivity lock.
        override fun onUserInteraction()
        {
                super.onUserInteraction()
                Session.getInstance().updateLastActivity()
        }

        override fun onResume()
        {
                super.onResume()
                ActivityTracker.activityResumed(this)
        }

        override fun onWindowFocusChanged(hasFocus: Boolean)
        {
                super.onWindowFocusChanged(hasFocus)
                ActivityTracker.windowFocusChanged(this, hasFocus)
        }

        override fun onStop()
        {
                super.onStop()
                ActivityTracker.activityStopped(this)
        }

        fun replaceFragment(containerView: Int, fragment: Fragment)
        {
                val transaction = supportFragmentManager.beginTransaction()
                // replace removes the fragments the container holds before adding the new one
                // under this class's tag.
                transaction.replace(containerView, fragment, fragmentTag)
                try
                {
                        // Allowing state loss lets the commit go through even after
                        // onSaveInstanceState, where a plain commit throws.
                        transaction.commitAllowingStateLoss()
                }
                catch (e: Exception)
                {
                }
        }

        override fun onBackPressed()
        {
                super.onBackPressed()
        }

        override fun onCreateOptionsMenu(menu: Menu): Boolean
        {
                // The debug menu is inflated only when isTestMode is false, the same condition
                // that enables the volume-key shortcut in onKeyDown.
                if(!ServerConfig.isTestMode)
                        menuInflater.inflate(R.menu.debug_menu, menu)

                return super.onCreateOptionsMenu(menu)
        }

        override fun onOptionsItemSelected(menuItem: MenuItem): Boolean {
                if (menuItem.itemId == R.id.showDebugView) {
                        startActivity(Intent(this, DebugActivity::class.java))
                        return true
                } else if (menuItem.itemId == android.R.id.home) {
                        onBackPressed()
                        return true
                }

                return super.onOptionsItemSelected(menuItem)
        }

        override fun onCreate(savedInstanceState: Bundle?)
        {
                // A recreated activity is closed right away instead of being restored
                if (savedInstanceState != null)
                {
                        // super.onCreate must still run or the platform throws, and passing null
                        // keeps saved fragments from being restored. Transitions are suppressed
                        // both before and after finish so the closing is not animated.
                        super.onCreate(null)
                        overridePendingTransition(0, 0)
                        finish()
                        overridePendingTransition(0, 0)
                        return
                }

                super.onCreate(savedInstanceState)

                if(ServerConfig.isTestMode)
                        // FLAG_SECURE blocks screenshots and hides the window content in the
                        // recent apps list.
                        window.setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE)

                try
                {
                        // Requesting a fixed orientation can throw on some platform versions. The
                        // activity then keeps its default orientation.
                        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                }
                catch (e : Throwable)
                {
                }

                ActivityTracker.activityCreated(this)
                // ToolbarProgressView.dpToPx reads display metrics through SharedContext, which
                // this call points at the newest created activity.
                SharedContext.setContext(this)

                overrideEnterAnimation()
        }

        override fun onDestroy()
        {
                super.onDestroy()
                ActivityTracker.activityDestroyed(this)
        }

        override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean
        {
                // In test mode, volume keys keep their normal handling and never open the menu.
                if(ServerConfig.isTestMode)
                        return super.onKeyDown(keyCode, event)

                // If volume up/down keys are pressed show debug menu, otherwise proceed with regular behaviour
                if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_VOLUME_UP)
                {
                        openOptionsMenu()
                        return false
                }

                return super.onKeyDown(keyCode, event)
        }

        override fun onPause()
        {
                super.onPause()
                overrideExitAnimation()
        }
}
