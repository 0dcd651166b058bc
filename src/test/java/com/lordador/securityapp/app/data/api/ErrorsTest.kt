/*
 * These tests check how Errors classifies failures of the login call and which text
 * getLocalizedErrorMessage picks. loginErrors makes a blocking login against the harness server
 * with the given disposer and PIN, requires it to fail, and hands the failure's cause to
 * Errors.getErrors. The same fallback text id is passed in every case.
 */
package com.lordador.securityapp.app.data.api

import app.config.environments.ServerConfig
import com.lordador.securityapp.R
import com.lordador.securityapp.testing.AppHarness
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.experimental.LazyApplication

/** How the errors of the server are read from its header and turned into messages. */
@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyApplication.LazyLoad.ON)
class ErrorsTest {

    private val service get() = ServiceFactory.getServiceFactory().authenticationService

    @Before
    fun setUp() = AppHarness.reset()

    /**
     * The blocking call rethrows the stream's failure as a RuntimeException. Its cause, when it
     * has one, is what Errors reads; otherwise the exception itself is passed.
     */
    private fun loginErrors(disposer: String, pin: String): Errors = try {
        service.login(ServerConfig.instance.getSecondaryBasicAuth(), "password", disposer, pin, null).toBlocking().first()
        // AssertionError is not a RuntimeException, so the catch below lets this through and the
        // test fails.
        throw AssertionError("login succeeded")
    } catch (e: RuntimeException) {
        Errors.getErrors(e.cause ?: e)
    }

    private fun string(id: Int) = RuntimeEnvironment.getApplication().getString(id)

    @Test
    fun pathSpecificMessageWinsOverTheCodesOwn() {
        // A fresh disposer with PIN 0000 fails with InvalidGrand. The text tied to that failure is
        // preferred over the code's general text.
        val errors = loginErrors(AppHarness.newDisposer(), "0000")
        assertTrue(errors.hasError(Errors.ErrorType.InvalidGrand))
        assertEquals(string(R.string.error_backend_token_invalid_grant), errors.getLocalizedErrorMessage(R.string.error_undefined_info))
    }

    @Test
    fun codeWithoutMessageShowsTheServersText() {
        val disposer = AppHarness.newDisposer()
        // Two failed logins come first, so the third wrong PIN for the same disposer locks the
        // user.
        repeat(2) { loginErrors(disposer, "0000") }
        val errors = loginErrors(disposer, "0000")
        assertTrue(errors.hasError(Errors.ErrorType.UserLocked))
        // For UserLocked, the message shown is the server's own text.
        assertEquals("The user is locked after too many wrong PINs", errors.getLocalizedErrorMessage(R.string.error_undefined_info))
    }

    @Test
    fun unreachableServerIsANetworkError() {
        // With the server stopped the login cannot connect, so the disposer and PIN are arbitrary.
        AppHarness.server.stop()
        try {
            val errors = loginErrors("1", "1")
            assertTrue(errors.hasError(Errors.ErrorType.NetworkError))
            assertEquals(string(R.string.error_system_nointernet), errors.getLocalizedErrorMessage(R.string.error_undefined_info))
        } finally {
            // The finally block restarts the server even when an assertion fails, so later tests
            // have a server.
            AppHarness.restartServer()
        }
    }
}
