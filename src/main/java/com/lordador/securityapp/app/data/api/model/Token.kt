/*
 * Holds an OAuth token read from JSON by Gson and tracks its expiry locally.
 * performPostInitialization stamps the creation time and picks a local timeout. isExpired compares
 * the elapsed time against that timeout. string writes the token back to JSON, and from parses it
 * again.
 */
package com.lordador.securityapp.app.data.api.model

import com.lordador.securityapp.app.data.api.gson.PostInitialization
import com.google.gson.Gson
import com.google.gson.annotations.SerializedName

/**
 * OAuth token as returned by the server, including its local expiry handling.
 */

open class Token : PostInitialization {

    @SerializedName("access_token")
    var accessToken: String? = null

    @SerializedName("token_type")
    var tokenType: String? = null

    @SerializedName("refresh_token")
    var refreshToken: String? = null

    @SerializedName("expires_in")
    var expiresIn: Int? = null

    var scope: String? = null

    var createdAt: Long = 0

    var timeoutInSeconds: Long = 0

    open val isExpired: Boolean
        get() {
            // Elapsed milliseconds are divided down to whole seconds. A token whose createdAt was
            // never set (still 0) counts as expired at once.
            return (System.currentTimeMillis() - createdAt) / 1000 > timeoutInSeconds
        }

    // Value for the authorization header: token type followed by the access token
    fun getAuthenticationHeaderValue(): String =
            "$tokenType $accessToken"

    open val string: String
        get() = Gson().toJson(this)


    override fun performPostInitialization() {
        createdAt = System.currentTimeMillis()
        // The timeout is the smaller of the constant and half of expiresIn, using integer
        // division. For expiresIn 600 it is 300, and for 7200 it is 1800. A null expiresIn throws
        // here.
        timeoutInSeconds = if (TOKEN_EXPIRE_TIMEOUT_IN_SECONDS < expiresIn!! / 2) {
            TOKEN_EXPIRE_TIMEOUT_IN_SECONDS.toLong()
        } else {
            (expiresIn!! / 2).toLong()
        }

    }

    companion object {

        var TOKEN_EXPIRE_TIMEOUT_IN_SECONDS = 1800 // 30 mins
            private set

        /**
         * A null input gives null instead of reaching Gson.
         */
        fun from(json: String?): Token? {
            if (json == null)
                return null

            return Gson().fromJson<Token>(json, Token::class.java)
        }
    }


}
