package com.lordador.securityapp

import android.app.Application
import app.config.environments.ConfigProfileE
import app.config.environments.ConfigProfileF
import app.config.environments.ConfigProfileG
import app.config.environments.DummyServerConfig
import app.config.environments.LocalConfig
import app.config.environments.PlaceholderServerConfig
import app.config.environments.ServerConfig
import app.config.environments.StubServerConfig
import app.security.SecurePreferences
import app.shared.SharedContext
import com.lordador.securityapp.app.data.api.NetworkStatus
import com.lordador.securityapp.app.gcm.GCMListenerService
import com.lordador.securityapp.app.gcm.RegistrationIntentService
import com.lordador.securityapp.app.utils.AndroidUtils

/**
 * Sets up what the screens expect before the first one: the shared context, the servers and the
 * selected one, network state, the notification channel and the push registration check.
 */
class SecurityApplication : Application() {

    override fun onCreate() {
        super.onCreate()
        SharedContext.initialize(this)
        AndroidUtils.initialize()

        val config = ServerConfig.instance
        config.servers = mutableListOf(ServerConfig.LiveServerConfig(), ServerConfig.TestServerConfig(), StubServerConfig(),
                LocalConfig(), DummyServerConfig(), PlaceholderServerConfig(), ConfigProfileE(), ConfigProfileF(), ConfigProfileG())
        // The stored choice of the debug screen, else the local server where the setting names
        // one, else the live server.
        val defaultServer = if (System.getProperty(LocalConfig.SERVER_URL_SETTING) != null) LocalConfig() else config.servers[0]
        config.selectServerByUrl(SecurePreferences.instance.get("configServerUrl") ?: defaultServer.serverUrl, false)
        ServerConfig.lastServerUrl = config.getServerUrl()
        ServerConfig.isConfigured = true

        NetworkStatus.initialize()
        GCMListenerService.createNotificationChannel(this)
        RegistrationIntentService.checkAppVersion()
    }
}
