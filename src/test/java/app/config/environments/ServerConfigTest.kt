/*
 * These tests check, against the harness server, how ServerConfig chooses a server and persists
 * it, and how Session reads the stored timeout. Every test starts from AppHarness.reset. Stored
 * values are read back through SecurePreferences under the keys "configServerUrl" and "timeout".
 */
package app.config.environments

import app.security.SecurePreferences
import com.lordador.securityapp.app.Session
import com.lordador.securityapp.testing.AppHarness
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.experimental.LazyApplication

/** The server the app talks to, and the stored settings it reads at the start. */
@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyApplication.LazyLoad.ON)
class ServerConfigTest {

    @Before
    fun setUp() = AppHarness.reset()

    @Test
    fun theStartSelectsTheLocalServerTheSettingNames() {
        // After a reset the selection must be a LocalConfig, and its URL must be the harness
        // server's base URL.
        assertTrue(ServerConfig.instance.selectedServer is LocalConfig)
        assertEquals(AppHarness.server.baseUrl(), ServerConfig.instance.getServerUrl())
    }

    @Test
    fun selectionMatchesTheUrlIgnoringCaseAndStoresIt() {
        val config = ServerConfig.instance
        val local = config.selectedServer
        // Uppercasing a known URL checks that matching ignores case. The stored value is the known
        // spelling, not the uppercase input.
        config.selectServerByUrl(ServerConfig.ebankingUrl.uppercase(), true)
        // This is an identity check: a different server object must now be selected.
        assertTrue(config.selectedServer !== local)
        assertEquals(ServerConfig.ebankingUrl, SecurePreferences.instance.get("configServerUrl"))

        // An unknown address keeps the selection and stores nothing.
        config.selectServerByUrl("http://nowhere.example/", true)
        assertEquals(ServerConfig.ebankingUrl, config.getServerUrl())
        assertEquals(ServerConfig.ebankingUrl, SecurePreferences.instance.get("configServerUrl"))
    }

    @Test
    fun storedTimeoutInMinutesBecomesMillisecondsCappedAndWrittenBack() {
        val session = Session.getInstance()
        // The stored value is in minutes, so 10 becomes 10 × 60 000 = 600 000 ms. Reading it also
        // writes the millisecond form back.
        SecurePreferences.instance.put("timeout", "10")
        assertEquals(600_000, session.getTimeoutMillis())
        assertEquals("600000", SecurePreferences.instance.get("timeout"))
        SecurePreferences.instance.put("timeout", "30")
        // Thirty minutes would be 1 800 000 ms, but the result is capped at 900 000.
        assertEquals(900_000, session.getTimeoutMillis())
        SecurePreferences.instance.put("timeout", "soon")
        // A value that is not a number gives Session.defaultTimeoutMillis.
        assertEquals(Session.defaultTimeoutMillis, session.getTimeoutMillis())
    }
}
