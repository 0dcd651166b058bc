package com.lordador.securityapp.testing

import android.content.pm.PackageManager
import android.hardware.fingerprint.FingerprintManager
import android.view.View
import com.lordador.securityapp.R
import com.lordador.securityapp.app.ui.MainActivity
import com.lordador.securityapp.app.ui.menu.MenuFragment
import org.junit.Assert.assertTrue
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowFingerprintManager

/** The home screen as a new user reaches it, and its side menu driven by the entries' titles. */
object Home {

    /** Activates a new disposer and leaves the welcome screen; MainActivity is then on top. */
    fun open(disposer: String = AppHarness.newDisposer()): Pair<Screens, MainActivity> {
        val screens = Activations.activate(disposer)
        Activations.click(screens.top, R.id.startButton)
        return Pair(screens, screens.follow() as MainActivity)
    }

    private fun menu(main: MainActivity) = main.supportFragmentManager.findFragmentById(R.id.menu_fragment) as MenuFragment

    /** The menu rows on screen. */
    fun menuRows(main: MainActivity): List<View> {
        val list = menu(main).recyclerView
        return (0 until list.childCount).map { list.getChildAt(it) }
    }

    fun menuRow(main: MainActivity, titleRes: Int): View? =
        menuRows(main).firstOrNull { AppHarness.texts(it) == listOf(main.getString(titleRes)) }

    /** Scrolls the menu to the entry, as a user would, and taps it. */
    fun clickMenu(main: MainActivity, titleRes: Int) {
        val title = main.getString(titleRes)
        val position = menu(main).viewAdapter.visibleItems.indexOfFirst { it.title == title }
        assertTrue("no menu entry $title", position >= 0)
        // Row 0 is the menu's header.
        menu(main).recyclerView.scrollToPosition(position + 1)
        AppHarness.idleFor(100)
        assertTrue(menuRow(main, titleRes)!!.performClick())
        AppHarness.idleFor(200)
    }

    /** The device has a fingerprint sensor with an enrolled finger. */
    fun fingerprintSensor() {
        val application = RuntimeEnvironment.getApplication()
        shadowOf(application.packageManager).setSystemFeature(PackageManager.FEATURE_FINGERPRINT, true)
        val manager = Shadow.extract<ShadowFingerprintManager>(application.getSystemService(FingerprintManager::class.java))
        manager.setIsHardwareDetected(true)
        manager.setDefaultFingerprints(1)
        shadowOf(application).grantPermissions(android.Manifest.permission.USE_FINGERPRINT)
    }
}
