package stubserver

import com.google.gson.JsonObject
import com.google.gson.JsonParser
import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test

class BankServerTest {

    private val server = BankServer()
    private val client = OkHttpClient()
    private lateinit var baseUrl: String

    @Before
    fun start() {
        baseUrl = server.start()
        server.addUser("12345678", "4711", "Hallo Max")
    }

    @After
    fun stop() {
        server.stop()
    }

    private fun token(vararg fields: Pair<String, String>): okhttp3.Response {
        val form = FormBody.Builder()
        fields.forEach { form.add(it.first, it.second) }
        return client.newCall(Request.Builder()
                .url(baseUrl + "authentication/v1/token")
                .header("Authorization", "Basic Y2xpZW50OnNlY3JldA==")
                .post(form.build())
                .build()).execute()
    }

    private fun json(response: okhttp3.Response): JsonObject =
            JsonParser.parseString(response.body()!!.string()).asJsonObject

    @Test
    fun anonymousTokenWrongAndRightPinThenUserInfo() {
        token("grant_type" to "client_credentials").use { response ->
            assertEquals(200, response.code())
            val anonymous = json(response)
            assertEquals("Bearer", anonymous["token_type"].asString)
            assertTrue(anonymous["expires_in"].asInt > 0)
            assertNull(anonymous["refresh_token"])
        }

        token("grant_type" to "password", "username" to "12345678", "password" to "0000").use { response ->
            assertEquals(400, response.code())
            val errors = JsonParser.parseString(response.header("x-lordador-errors")).asJsonArray
            assertEquals("invalid_grant", errors[0].asJsonObject["code"].asString)
            assertTrue(errors[0].asJsonObject["text"].asString.isNotEmpty())
        }
        assertNull(server.activationCode("12345678"))

        val accessToken = token("grant_type" to "password", "username" to "12345678", "password" to "4711").use { response ->
            assertEquals(200, response.code())
            val user = json(response)
            assertNotNull(user["refresh_token"])
            user["token_type"].asString + " " + user["access_token"].asString
        }
        // a login on a new device starts an activation, whose code the letter brings
        assertNotNull(server.activationCode("12345678"))

        client.newCall(Request.Builder()
                .url(baseUrl + "lordador-api/v1/users/me")
                .header("Authorization", accessToken)
                .build()).execute().use { response ->
            assertEquals(200, response.code())
            val info = json(response)
            assertEquals("Hallo Max", info["greetingText"].asString)
            assertEquals(3, info["pushTAN"].asJsonObject["statusCode"].asInt)
            assertEquals("PIN", info["authentication"].asJsonObject["appLoginVariant"].asString)
            assertEquals(false, info["authentication"].asJsonObject["hasGesture"].asBoolean)
        }
    }
}
