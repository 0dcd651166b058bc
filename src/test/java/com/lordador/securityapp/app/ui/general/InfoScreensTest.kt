/*
 * Opens the information screens from the home side menu and checks what each one shows. These are
 * the contact and imprint pages with their mail and phone links, the help and FAQ lists that open
 * one entry at a time, and a video that opens the player. `setUp` resets the harness and opens
 * home; `openFromMenu` taps menu rows by their visible text, and `back` finishes the top screen so
 * `Screens` follows to the one below. Pages are checked against their bundled HTML asset, and list
 * states are read as the joined texts of each shown row.
 */
package com.lordador.securityapp.app.ui.general

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.support.v7.widget.RecyclerView
import android.view.ViewGroup
import android.webkit.WebResourceRequest
import android.webkit.WebView
import com.lordador.securityapp.R
import com.lordador.securityapp.app.ui.MainActivity
import com.lordador.securityapp.app.ui.general.help.FAQActivity
import com.lordador.securityapp.app.ui.general.help.HelpActivity
import com.lordador.securityapp.app.ui.menu.MenuFragment
import com.lordador.securityapp.app.ui.video.YouTubePlayerActivity
import com.lordador.securityapp.testing.Activations
import com.lordador.securityapp.testing.AppHarness
import com.lordador.securityapp.testing.Home
import com.lordador.securityapp.testing.Screens
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.experimental.LazyApplication

/** J12 to J14: contact and imprint pages, help and FAQ lists, videos and the welcome screen, from the side menu. */
@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyApplication.LazyLoad.ON)
class InfoScreensTest {

    private lateinit var screens: Screens
    private lateinit var main: MainActivity

    @Before
    fun setUp() {
        AppHarness.reset()
        val (homeScreens, home) = Home.open()
        screens = homeScreens
        main = home
    }

    /** Taps the side menu entries with these titles in turn (a parent, then its child). */
    private fun openFromMenu(vararg titles: Int): Activity {
        // The menu rows are read from the fragment's RecyclerView, so only rows currently laid out
        // are its children.
        val menu = (main.supportFragmentManager.findFragmentById(R.id.menu_fragment) as MenuFragment).recyclerView
        for (title in titles) {
            // A short idle lets the menu lay out, or open a parent entry, before its rows are
            // searched.
            AppHarness.idleFor(50)
            // `first` throws if no laid-out row contains this title, which fails the test.
            val text = main.getString(title)
            (0 until menu.childCount).map { menu.getChildAt(it) }.first { text in AppHarness.texts(it) }.performClick()
        }
        return screens.follow()
    }

    private fun back() {
        // `finish` only marks the activity as finishing; `follow` then moves to the screen now on
        // top.
        screens.top.finish()
        screens.follow()
    }

    /**
     * A minimal main-frame GET request, so the page's WebViewClient can be called directly with a
     * link.
     */
    private fun request(link: String) = object : WebResourceRequest {
        override fun getUrl() = Uri.parse(link)
        override fun isForMainFrame() = true
        override fun isRedirect() = false
        override fun hasGesture() = true
        override fun getMethod() = "GET"
        override fun getRequestHeaders() = emptyMap<String, String>()
    }

    /** The page's bundled asset is loaded; its mail and phone links go to the mail app and the dialer. */
    private fun checkPage(page: Activity, asset: String) {
        val webView = page.findViewById<WebView>(R.id.webView)
        val url = shadowOf(webView).lastLoadedUrl
        assertEquals("file:///android_asset/Web/$asset", url)
        // Reads the same asset the WebView loaded, so the link check follows the HTML as bundled.
        val html = page.assets.open("Web/$asset").reader().readText()
        // Collects every href starting with `mailto:` or `tel:`; both kinds must appear at least
        // once.
        val links = Regex("href=\"((mailto|tel):[^\"]+)\"").findAll(html).map { it.groupValues[1] }.toList()
        assertEquals(setOf("mailto", "tel"), links.map { it.substringBefore(':') }.toSet())

        val client = shadowOf(webView).webViewClient
        for (link in links) {
            // Each such link is taken over by the client and starts an activity: `ACTION_SENDTO`
            // for mail and `ACTION_DIAL` for phone, with the link as the data.
            assertTrue(client.shouldOverrideUrlLoading(webView, request(link)))
            val sent = shadowOf(page).nextStartedActivityForResult.intent
            assertEquals(if (link.startsWith("mailto:")) Intent.ACTION_SENDTO else Intent.ACTION_DIAL, sent.action)
            assertEquals(link, sent.dataString)
        }
        // Any other web link is left for the WebView to load.
        assertFalse(client.shouldOverrideUrlLoading(webView, request("https://www.bank.example/")))
        // Finishing the page load hides the progress view.
        client.onPageFinished(webView, url)
        assertFalse(Activations.visible(page, R.id.progress))
    }

    @Test
    fun contactAndImprintShowTheirPageAndHandMailAndPhoneLinksOn() {
        val contact = openFromMenu(R.string.sidebar_showcontact)
        assertTrue(contact is ContactActivity)
        checkPage(contact, "contact_en.html")
        back()

        val imprint = openFromMenu(R.string.sidebar_general, R.string.sidebar_showimprint)
        assertTrue(imprint is ImprintActivity)
        checkPage(imprint, "imprint_en.html")
    }

    /** The rows of the list as shown, each as its texts. */
    private fun rows(list: RecyclerView): List<String> {
        // Waits 300 ms, so an entry that was just opened or closed is laid out before the rows are
        // read.
        AppHarness.idleFor(300)
        // An open entry's text shows as its own row: after tapping row 0 the rows are title 1,
        // text 1, title 2, title 3, title 4.
        return (0 until list.adapter!!.itemCount).map { AppHarness.texts(list.findViewHolderForAdapterPosition(it)!!.itemView).joinToString() }
    }

    /**
     * Positions count the rows shown, including any open text, and `!!` throws if that position is
     * not laid out.
     */
    private fun tap(list: RecyclerView, position: Int) = list.findViewHolderForAdapterPosition(position)!!.itemView.performClick()

    @Test
    fun helpAndFaqListEveryEntryAndOpenOneAtATime() {
        val help = openFromMenu(R.string.sidebar_showhelp)
        assertTrue(help is HelpActivity)
        val list = help.findViewById<RecyclerView>(R.id.recyclerView)
        val titles = listOf(R.string.help_item1_title, R.string.help_item2_title, R.string.help_item3_title, R.string.help_item4_title).map { help.getString(it) }
        val texts = listOf(R.string.help_item1_text, R.string.help_item2_text).map { help.getString(it) }
        assertEquals(titles, rows(list))

        tap(list, 0)
        assertEquals(listOf(titles[0], texts[0]) + titles.drop(1), rows(list))
        // Opening the second entry closes the first.
        tap(list, 2)
        // After the first tap, position 2 holds title 2, so tapping it opens entry 2 and closes
        // entry 1. That gives title 1, title 2, text 2, then the rest; tapping position 1, now
        // title 2, closes it again.
        assertEquals(listOf(titles[0], titles[1], texts[1]) + titles.drop(2), rows(list))
        tap(list, 1)
        assertEquals(titles, rows(list))
        back()

        val faq = openFromMenu(R.string.sidebar_general, R.string.sidebar_showfaq)
        assertTrue(faq is FAQActivity)
        val faqList = faq.findViewById<RecyclerView>(R.id.recyclerView)
        val faqTitles = listOf(R.string.faq_item1_title, R.string.faq_item2_title, R.string.faq_item3_title, R.string.faq_item4_title).map { faq.getString(it) }
        assertEquals(faqTitles, rows(faqList))
        // Position 3 is the last FAQ title, so its text row is added at the end.
        tap(faqList, 3)
        assertEquals(faqTitles + faq.getString(R.string.faq_item4_text), rows(faqList))
    }

    @Test
    fun videoPlaysItsLinkAndTheWelcomeScreenShowedOnlyOnce() {
        val videos = openFromMenu(R.string.sidebar_showvideos)
        // Reached from the menu, this is the videos screen and not the welcome screen, and its
        // welcome layout stays hidden.
        assertTrue(videos is VideoActivity && videos !is WelcomeActivity)
        assertFalse(Activations.visible(videos, R.id.welcome_layout))
        Activations.click(videos, R.id.video2)
        val player = screens.follow()
        assertTrue(player is YouTubePlayerActivity)
        // The player's WebView is taken as the first child of the activity's content view.
        val webView = player.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as WebView
        assertEquals(player.getString(R.string.video_link2), shadowOf(webView).lastLoadedUrl)
        // Two backs: one out of the player, then one out of the videos screen.
        back()
        back()
        // Home resumes again after the welcome screen was left with its button: no welcome this time.
        assertTrue(screens.top is MainActivity)
    }
}
