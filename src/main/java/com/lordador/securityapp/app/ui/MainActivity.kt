/*
 * Main screen that pairs a side drawer, holding the menu fragment, with a fragment container for
 * the selected page. Menu taps arrive in onMenuItemClick, which swaps fragments through
 * replaceFragment or starts another activity, and then reopens the drawer. The drawer listener
 * keeps a click-catching overlay in step with the drawer: the overlay shows while the drawer is
 * closed and hides while it is open. The toggle is fed the opposite drawer state. The companion
 * helpers take the activity as an argument, so the listener and menu code share one
 * implementation. onCreate must run first because it assigns the lateinit toggle used by later
 * callbacks.
 */
package com.lordador.securityapp.app.ui

import android.app.Activity
import android.app.ActivityOptions
import android.content.Intent
import android.content.res.Configuration
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.support.v4.app.Fragment
import android.support.v4.widget.DrawerLayout
import android.support.v7.app.ActionBarDrawerToggle
import android.view.MenuItem
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import app.launch.LaunchWorkflow
import app.security.SecurePreferences
import app.ui.menu.ChildMenuItem
import app.ui.menu.Expandable
import app.ui.menu.ParentMenuItem
import app.shared.SharedContext
import com.lordador.securityapp.R
import com.lordador.securityapp.app.Session
import com.lordador.securityapp.app.components.base.BaseActivtyWithAuthentication
import com.lordador.securityapp.app.components.drawer.MyDrawerChildLayout
import com.lordador.securityapp.app.components.drawer.MyDrawerLayout
import com.lordador.securityapp.app.ui.authentication.fingerprint.VerifyFingerprintActivity
import com.lordador.securityapp.app.ui.authentication.gesture.ChangeGestureActivity
import com.lordador.securityapp.app.ui.general.ContactActivity
import com.lordador.securityapp.app.ui.general.ImprintActivity
import com.lordador.securityapp.app.ui.general.VideoActivity
import com.lordador.securityapp.app.ui.general.WelcomeActivity
import com.lordador.securityapp.app.ui.general.help.FAQActivity
import com.lordador.securityapp.app.ui.general.help.HelpActivity
import com.lordador.securityapp.app.ui.menu.MenuFragment
import com.lordador.securityapp.app.ui.otp.OTPActivity
import com.lordador.securityapp.app.ui.settings.AccessSettingsFragment
import com.lordador.securityapp.app.ui.settings.TimeoutSettingsFragment
import com.lordador.securityapp.app.ui.start.MainFragment
import com.microsoft.appcenter.AppCenter
import com.microsoft.appcenter.crashes.Crashes

class MainActivity : BaseActivtyWithAuthentication(), MenuFragment.OnMenuItemClickListener {
    /**
     * Assigned in onCreate; onConfigurationChanged, onPostCreate and the drawer listener read it,
     * so they depend on onCreate having run first.
     */
    lateinit var toggle: ActionBarDrawerToggle

    companion object {
        /**
         * A result carrying this code together with RESULT_OK makes onActivityResult forward the
         * fingerprint value to the OTP screen.
         */
        val requestCode:Int get() = 100

        /**
         * Runs when the drawer opens. It resets the menu adapter's child state, clears the
         * selection once no parent is expanded, and hides the overlay.
         */
        fun hideDrawerOverlay(activity:MainActivity) {
            (activity.supportFragmentManager.findFragmentById(R.id.menu_fragment) as? MenuFragment)?.also {
                it.viewAdapter.also {
                    // close child items
                    if (it.fromChild == true) {
                        it.fromChild = false
                        // Only a ParentMenuItem is collapsed; any other kind of expanded item is
                        // left as it is.
                        when (it.expandedParent) {
                            is ParentMenuItem -> it.collapseExpandedParent()
                        }
                    }

                    // reset selection
                    if (it.expandedParent == null) {
                        it.selectedItem = null
                        it.notifyDataSetChanged()
                    }
                }
            }

            // The overlay is hidden even when no MenuFragment is found in the layout.
            activity.findViewById<View>(R.id.main_drawer_overlay).visibility = View.GONE
        }

        fun showDrawerOverlay(activity:MainActivity) {
            activity.findViewById<View>(R.id.main_drawer_overlay).visibility = View.VISIBLE
        }

        /**
         * The tag serves both as the fragment tag and as the back stack entry name, so
         * onMenuItemClick can find the same instance again later.
         */
        fun replaceFragment(activity:MainActivity,  newFragment: Fragment, tag: String, force: Boolean, animation: Int) {
            val tx = activity.supportFragmentManager.beginTransaction()
            tx.replace(R.id.main_fragment_container, newFragment, tag)
            // For example, an Expandable fragment whose isExpanded() is true is swapped in without
            // a back stack entry, while any non-Expandable fragment always gets one.
            if (newFragment !is Expandable || !newFragment.isExpanded()) {
                tx.addToBackStack(tag)
            }

            // Allowing state loss lets the swap also run after onSaveInstanceState, for example
            // from the delayed callback in onMenuItemClick. The transaction may then be dropped
            // on restore instead of throwing IllegalStateException.
            tx.commitAllowingStateLoss()
        }
    }

    override fun onMenuItemClick(id: Int) {
        // Every tap first unlocks the drawer, which undoes the lock that id 9 sets.
        findViewById<MyDrawerLayout>(R.id.main_drawerlayout).setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED)

        // Ids 0, 8 and 9 swap fragments, 6 ends the session, and 3, 4, 5, 10, 11 and 12 start
        // activities. Any other id, such as 1, only opens the drawer.
        if (id == 0) {
            // An existing fragment with this tag is reused, so its state survives; a new one is
            // created only on the first visit.
            var fragment : Fragment? = supportFragmentManager.findFragmentByTag("home")
            if(fragment == null) {
                fragment = MainFragment()
            }
            replaceFragment(this, fragment, "home", false, 1 shl 2)
            openDrawer()
        } else if (id == 8) {
            var fragment : Fragment? = supportFragmentManager.findFragmentByTag("settings_access")
            if(fragment == null) {
                fragment = AccessSettingsFragment()
            }
            replaceFragment(this, fragment, "settings_access", false, 1 shl 2)
            openDrawer()
        } else if (id == 6) {
            // The session is marked active before its token is revoked and an error with no cause
            // is reported. How that ends is up to Session.
            val session = Session.getInstance()
            session.sessionActive = true
            session.revokeAccessToken(true)
            session.notifyError(null)
        } else if (id == 10) {
            startActivity(Intent(this, ChangeGestureActivity::class.java))
            // After the gesture screen starts, home is selected again 500 ms later, so the menu no
            // longer points at this item.
            Handler().postDelayed({
                MenuFragment.getDefaultPosition()
                onMenuItemClick(0)
            }, 500)
        } else if (id == 9) {
            // This locks the drawer closed while the timeout settings page is shown; the next tap
            // unlocks it again at the top of this method.
            findViewById<MyDrawerLayout>(R.id.main_drawerlayout).setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED)
            var fragment : Fragment? = supportFragmentManager.findFragmentByTag("settings_timeout")
            if(fragment == null) {
                fragment = TimeoutSettingsFragment()
            }
            replaceFragment(this, fragment, "settings_timeout", false, 1 shl 2)
            openDrawer()
        } else if (id == 3) {
            startActivity(Intent(this, ContactActivity::class.java))
            openDrawer()
        } else if (id == 11) {
            startActivity(Intent(this, ImprintActivity::class.java))
            openDrawer()
        }  else if (id == 5) {
            startActivity(Intent(this, HelpActivity::class.java))
            openDrawer()
        }  else if (id == 12) {
            startActivity(Intent(this, FAQActivity::class.java))
            openDrawer()
        }  else if (id == 4) {
            startActivity(Intent(this, VideoActivity::class.java))
            openDrawer()
        }
            else
            openDrawer()
    }

    /**
     * A zero transition for both enter and exit keeps this screen from animating in or out.
     */
    override fun overrideEnterAnimation() {
        overridePendingTransition(0, 0)
    }

    override fun overrideExitAnimation() {
        overridePendingTransition(0, 0)
    }

    /**
     * Showing a title hides the toolbar logo in its place.
     */
    override fun showTitleResource(titleRes: Int) {
        findViewById<TextView>(R.id.toolbarTitle).setText(titleRes)

        findViewById<ImageView>(R.id.toolbarLogo).visibility = View.GONE
        findViewById<TextView>(R.id.toolbarTitle).visibility = View.VISIBLE
    }

    /**
     * Works like showTitleResource but takes literal text.
     */
    override fun showTitleText(text: String) {
        findViewById<TextView>(R.id.toolbarTitle).text = text

        findViewById<ImageView>(R.id.toolbarLogo).visibility = View.GONE
        findViewById<TextView>(R.id.toolbarTitle).visibility = View.VISIBLE
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (requestCode == Companion.requestCode && resultCode == Activity.RESULT_OK) {
            // This stays null when no data comes back, and the OTP screen then receives a null
            // extra.
            var fingerprintValue: String? = null
            data?.also {
                fingerprintValue = it.getStringExtra(VerifyFingerprintActivity.EXTRA_FINGERPRINT_VALUE)
            }

            var intent = Intent(this.applicationContext, OTPActivity::class.java)
            intent.putExtra(OTPActivity.FINGERPRINT_VALUE_KEY, fingerprintValue)
            startActivity(intent)
        }
    }

    /**
     * Back never pops the fragment back stack here. A closed drawer is reopened; an open drawer
     * sends the whole task to the background without finishing this activity.
     */
    override fun onBackPressed() {
        if (isDrawerClosed()) {
            openDrawer()
        } else {
            moveTaskToBack(true)
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Forwarded so the toggle can update its indicator after a configuration change.
        toggle.onConfigurationChanged(newConfig)
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.main)

        // The arrow is tinted with the accent colour.
        toggle = ActionBarDrawerToggle(this, findViewById<MyDrawerLayout>(R.id.main_drawerlayout), R.string.drawer_open, R.string.drawer_close)
        toggle.drawerArrowDrawable.paint.apply {
            setColor(resources.getColor(R.color.colorAccent))
        }
        toggle.isDrawerIndicatorEnabled = true

        // Every callback hands the toggle the opposite state: closing reports opened and opening
        // reports closed, and a slide offset of 0.25 becomes 0.75. The toggle indicator therefore
        // animates in reverse of the drawer.
        val listener = object : DrawerLayout.DrawerListener {

            override fun onDrawerSlide(drawerView: View, slideOffset: Float) {
                // inverted offset
                toggle.onDrawerSlide(drawerView, 1 - slideOffset)
            }

            override fun onDrawerClosed(drawerView: View) {
                showDrawerOverlay(this@MainActivity)
                toggle.onDrawerOpened(drawerView)
            }

            override fun onDrawerOpened(drawerView: View) {
                hideDrawerOverlay(this@MainActivity)
                toggle.onDrawerClosed(drawerView)
            }

            override fun onDrawerStateChanged(newState: Int) {
                toggle.onDrawerStateChanged(newState)
            }
        }

        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        supportActionBar?.setHomeButtonEnabled(true)


        val drawerLayout = findViewById<MyDrawerLayout>(R.id.main_drawerlayout)
        // A transparent scrim leaves the content unshaded; the overlay view does the click
        // catching instead.
        drawerLayout.setScrimColor(Color.TRANSPARENT)
        // The screen starts with the drawer already open and no animation. The listener is only
        // added afterwards.
        drawerLayout.openDrawer(findViewById<MyDrawerChildLayout>(R.id.drawer), false)

        drawerLayout.addDrawerListener(listener)

        // While the drawer is closed, tapping the overlay brings it back.
        findViewById<View>(R.id.main_drawer_overlay).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                openDrawer()
            }
        })
        // open home page

        MenuFragment.getDefaultPosition()
        // Selecting home on creation also opens the drawer through openDrawer.
        onMenuItemClick(0)

    }

    /**
     * The home button toggles the drawer and consumes the event.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id = item.itemId

        if (id == android.R.id.home) {
            if (isDrawerClosed()) {
                openDrawer()
            } else {
                findViewById<MyDrawerLayout>(R.id.main_drawerlayout).closeDrawer(findViewById<MyDrawerChildLayout>(R.id.drawer))
            }
            return true
        }

        // The contact item starts its activity and then still falls through to the superclass.
        if (id == R.id.menuActionContact) {
            startActivity(Intent(this, ContactActivity::class.java))
        }

        return super.onOptionsItemSelected(item)
    }

    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        // Syncs the indicator with the drawer state once restoration has finished.
        toggle.syncState()
    }

    override fun onResume() {
        super.onResume()

        // The push hint check runs on every resume.
        LaunchWorkflow.showPushNotificationHint(this)

        Session.getInstance()

        // The welcome page opens with a modal animation whenever this key reads null. Whatever
        // stores it is responsible for stopping repeats.
        val alreadySeen = SecurePreferences.getInstance().get("welcomePageAlreadySeen")
        if (alreadySeen == null) {
            val intent = Intent(this, WelcomeActivity::class.java)
            val options = ActivityOptions.makeCustomAnimation(this, R.anim.activity_enter_modal, R.anim.activity_exit_modal_parent)
            startActivity(intent, options?.toBundle())
        }

        // AppCenter is started on every resume with crash reporting enabled.
        AppCenter.start(application, SharedContext.getAppCenterSecret(), Crashes::class.java)
    }

    /**
     * Marks the first adapter item whose id matches as current. If no item matches, nothing
     * changes.
     */
    fun selectMenuItem(id: Int) {
        (supportFragmentManager.findFragmentById(R.id.menu_fragment) as? MenuFragment)?.let { fragment ->
            fragment.viewAdapter.also { adapter ->
                for (i in 0 until adapter.menuItemsWithChildren.size) {
                    val itemData = adapter.menuItemsWithChildren[i]

                    if (itemData.id == id) {
                        // Selecting a top-level item collapses any expanded ParentMenuItem;
                        // selecting a child keeps its parent open.
                        if (itemData !is ChildMenuItem && adapter.expandedParent is ParentMenuItem) {
                            adapter.collapseExpandedParent()
                        }

                        adapter.currentItem = itemData
                        adapter.notifyDataSetChanged()
                        break
                    }
                }
            }
        }
    }

    fun openDrawer() {
        findViewById<MyDrawerLayout>(R.id.main_drawerlayout).openDrawer(findViewById<MyDrawerChildLayout>(R.id.drawer))
    }

    /**
     * Reports the state of the drawer view itself, not of the overlay.
     */
    fun isDrawerClosed(): Boolean {
        val drawerLayout = findViewById<MyDrawerLayout>(R.id.main_drawerlayout)
        val drawerView = findViewById<MyDrawerChildLayout>(R.id.drawer)

        return !drawerLayout.isDrawerOpen(drawerView)
    }
}
