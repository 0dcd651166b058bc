package com.lordador.securityapp.app.data.api.interceptors

import app.config.environments.ServerConfig
import com.lordador.securityapp.app.Session
import okhttp3.Request

/**
 * Header interceptor for the server log service, which falls back to the anonymous token
 * when there is no valid user token.
 */

class ServerLogServiceHeaderInterceptor : BaseHeaderInterceptor() {

    override fun addHeaders(builder: Request.Builder, originalRequest: Request) {
        // A missing or expired user token switches to the anonymous token and primary key.
        // getAnonToken must then be non-null, or this throws.
        val needsNewAnonymousToken = Session.instance.getToken() == null || Session.instance.getToken()!!.isExpired

        if (needsNewAnonymousToken) {
            val authenticationHeaderValue = Session.instance.getAnonToken()!!.getAuthenticationHeaderValue()

            builder
                .header("x-lordador-app-id", ServerConfig.instance.getPrimaryKey())
                .header("Authorization", authenticationHeaderValue)
        } else {
            // Here the user token is known to be non-null and unexpired, per the check above.
            builder
                .header("x-lordador-app-id", ServerConfig.instance.getSecondaryKey())
                .header("Authorization", Session.instance.getToken()!!.getAuthenticationHeaderValue())
        }
    }

}
