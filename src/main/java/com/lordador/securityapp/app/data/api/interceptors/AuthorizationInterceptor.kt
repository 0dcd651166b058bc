/*
 * Adds per-request headers after the shared base ones: outside the update-info, token and revoke
 * paths, a valid session token goes out with the secondary app id, otherwise only the app id.
 */
package com.lordador.securityapp.app.data.api.interceptors

import app.config.environments.ServerConfig
import com.lordador.securityapp.app.Session
import okhttp3.Request

/**
 * Adds the authorization and app id headers to all calls except the update info, token and revoke calls.
 */

class AuthorizationInterceptor : BaseHeaderInterceptor() {

    override fun addHeaders(builder: Request.Builder, originalRequest: Request) {
        val url = originalRequest.url().toString()

        if (!url.contains("/software/update-info") && !url.contains("/authentication/v1/token") && !url.contains("/authentication/v1/revoke")) {
            if (Session.instance.hasValidToken()) {
                val authenticationHeaderValue = Session.instance.getToken()!!.getAuthenticationHeaderValue()
                builder
                    .header("Authorization", authenticationHeaderValue)
                    .header("x-lordador-app-id", ServerConfig.instance.getSecondaryKey())
            } else if (originalRequest.header("x-lordador-app-id") == null) {
                // Reached only without a valid token, and only when the request carries no app id
                // of its own; an app id the caller already set is left as it is.
                builder.header("x-lordador-app-id", ServerConfig.instance.getSecondaryKey())
            }
        }
    }

}
