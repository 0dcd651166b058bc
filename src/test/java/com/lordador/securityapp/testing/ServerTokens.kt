/*
 * Asks the stub server whether it still accepts an access or refresh token, answering true only
 * for a 200 response; both checks send one request through status.
 */
package com.lordador.securityapp.testing

import app.config.environments.ServerConfig
import java.net.HttpURLConnection
import java.net.URL

/** Asks the bank server stand-in over HTTP whether it still takes a token. */
object ServerTokens {

    fun accessTokenWorks(token: String) = status("GET", "lordador-api/v1/users/me", "Bearer $token", null) == 200

    /**
     * Posts a refresh-token form using the Authorization value that ServerConfig supplies, so only
     * the token decides the outcome.
     */
    fun refreshTokenWorks(token: String) = status("POST", "authentication/v1/token",
            ServerConfig.instance.getSecondaryBasicAuth(), "grant_type=refresh_token&refresh_token=$token") == 200

    private fun status(method: String, path: String, authorization: String, form: String?): Int {
        val connection = URL(AppHarness.server.baseUrl() + path).openConnection() as HttpURLConnection
        try {
            connection.requestMethod = method
            connection.setRequestProperty("Authorization", authorization)
            // A form body requires doOutput, which also makes the connection send it.
            if (form != null) {
                connection.doOutput = true
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded")
                connection.outputStream.use { it.write(form.toByteArray()) }
            }
            // responseCode sends the request and returns error statuses such as 401 as numbers
            // instead of throwing.
            return connection.responseCode
        } finally {
            connection.disconnect()
        }
    }
}
