/*
 * These tests parse Token from JSON using the app's Gson adapter factory. They check the lifetime
 * it derives from expires_in, its expiry, its header value, and that its string form keeps the
 * expiry state.
 */
package com.lordador.securityapp.app.data.api.model

import com.google.gson.GsonBuilder
import com.lordador.securityapp.app.data.api.gson.CustomGsonTypeAdapterFactory
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class TokenTest {

    private val gson = GsonBuilder().registerTypeAdapterFactory(CustomGsonTypeAdapterFactory()).create()

    private fun parse(expiresIn: Int) =
            gson.fromJson("""{"access_token":"a","token_type":"Bearer","expires_in":$expiresIn}""", Token::class.java)

    @Test
    fun postInitializationHalvesAndCapsTheLifetime() {
        // The lifetime is halved with integer division: 601 s gives 300. 7200 s would halve to
        // 3600 but is capped at 1800.
        assertEquals(300L, parse(601).timeoutInSeconds)
        assertEquals(1800L, parse(7200).timeoutInSeconds)
        val token = parse(600)
        assertFalse(token.isExpired)
        assertEquals("Bearer a", token.getAuthenticationHeaderValue())
    }

    @Test
    fun expiryStateSurvivesTheStoredString() {
        val token = parse(600)
        // A 600 s token lives 300 s. Moving its creation back 301 000 ms, one second past that
        // lifetime, makes it expired.
        token.createdAt -= 301_000
        assertTrue(token.isExpired)
        // The string form must keep the expiry state: the expired token reads back expired, and a
        // fresh token reads back as not expired.
        assertTrue(Token.from(token.string)!!.isExpired)
        assertFalse(Token.from(parse(600).string)!!.isExpired)
    }
}
