/*
 * Inspects each backend response after the call completes and updates the session from the error
 * information in its headers. Depending on the error and the request URL, it ends the session,
 * locks it, flags an expired refresh token or clears the anonymous token. Status codes outside
 * 200–250 are logged to the server logger first. The checks run in a fixed order and the first
 * match returns, and the response itself is passed through unchanged.
 */
package com.lordador.securityapp.app.data.api.interceptors;

import com.lordador.securityapp.app.Session;
import com.lordador.securityapp.app.data.api.Errors;
import com.lordador.securityapp.app.utils.ServerLogger;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ErrorHandlingDataInterceptor implements Interceptor {

    /**
     * Returns true as soon as any listed type is present, and false for an empty list.
     */
    private boolean containsErrors(List<Errors.ErrorType> checkErrors, Errors errors) {
        for (Errors.ErrorType error : checkErrors) {
            if (errors.hasError(error)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {

        Request request = chain.request();
        // Proceeds before any check, so all handling works on the finished response and the
        // request is never altered.
        Response realResponse = chain.proceed(request);

        Errors errors = Errors.getErrors(realResponse.headers(), request.url().toString());

        // Logs anything outside 200–250 inclusive, for example 199 or 404, but not 204 or 250.
        if (realResponse.code() < 200 || realResponse.code() > 250) {
            String message = "request-URL: " + request.url().toString() + "\n" + "status: " + realResponse.code();
            ServerLogger.COMPANION.logWithFallback(ServerLogger.Level.Error, ServerLogger.Code.BackendResponse, message);
        }
        // These error types need no session action here; matching one only skips the 401 handling
        // further down.
        List<Errors.ErrorType> localErrorTypes = new ArrayList<>();
        localErrorTypes.addAll(Arrays.asList(
                Errors.ErrorType.UserLocked,
                Errors.ErrorType.InvalidGrand,
                Errors.ErrorType.GestureLocked,
                Errors.ErrorType.PasswordLocked,
                Errors.ErrorType.FingerprintLocked));

        // A token request failing with TokenExpired marks the refresh token as expired instead of
        // locking the session, which the later TokenExpired check would otherwise do.
        if (request.url().toString().contains("/authentication/v1/token") && errors.hasError(Errors.ErrorType.TokenExpired)) {
            Session.COMPANION.getInstance().setRefreshTokenExpired(true);
            return realResponse;
        }

        // Revoke responses never change session state, whatever their errors.
        if (request.url().toString().contains("/authentication/v1/revoke")) {
            return realResponse;
        }

        if (request.url().toString().contains("/update-info") && realResponse.code() == 404) {
            return realResponse;
        }

        // Deactivation errors on token or PTAN-activation requests are left to the caller.
        // Elsewhere only DisposerDeactivated ends the session, and UserAppDeactivated on its own
        // just returns.
        if (errors.hasError(Errors.ErrorType.UserAppDeactivated) || errors.hasError(Errors.ErrorType.DisposerDeactivated)) {
            if (request.url().toString().contains("/authentication/v1/token")) {
                return realResponse;
            }
            if (request.url().toString().contains("/authorizations/ptan/activation")) {
                return realResponse;
            }
            if (errors.hasError(Errors.ErrorType.DisposerDeactivated)) {
                Session.COMPANION.getInstance().endSession(errors);
            }
            return realResponse;
        }

        if (errors.hasError(Errors.ErrorType.UserDeleted)) {
            if (request.url().toString().contains("/authentication/v1/token")) {
                return realResponse;
            }

            ServerLogger.COMPANION.logWithFallback(ServerLogger.Level.INFO, ServerLogger.Code.AppStateReset, ServerLogger.Message.getString(ServerLogger.Message.UserDeleted));
            Session.COMPANION.getInstance().endSession(errors);
            return realResponse;
        }

        // With no access token but a refresh token, the session is locked; in every other case it
        // is ended.
        if (errors.hasError(Errors.ErrorType.NoAuthorizationHeader)) {
            if (Session.COMPANION.getInstance().getToken() == null && Session.COMPANION.getInstance().getRefreshToken() != null) {
                Session.COMPANION.getInstance().lockSession();
            } else {
                Session.COMPANION.getInstance().endSession(null);
            }
            return realResponse;
        }

        if (errors.hasError(Errors.ErrorType.TooManyRequests)) {
            Session.COMPANION.getInstance().endSession(null);
            return realResponse;
        }

        if (errors.hasError(Errors.ErrorType.UserAuthenticationTimeout)) {
            Session.COMPANION.getInstance().lockSession();
            return realResponse;
        }

        // Reached only for non-token URLs, because a TokenExpired on a token request returned
        // earlier.
        if (errors.hasError(Errors.ErrorType.TokenExpired)) {
            Session.COMPANION.getInstance().lockSession();
            return realResponse;
        }

        // Stops a 401 carrying one of these errors from locking the session below.
        if (containsErrors(localErrorTypes, errors)) {
            return realResponse;
        }

        // For these software endpoints a 401 clears the anonymous token instead of locking the
        // session.
        if ((request.url().toString().contains("/lordador-api/v1/software/update-info")
                || request.url().toString().contains("/lordador-api/v1/software/release-notes"))) {
            if (realResponse.code() == 401) {
                Session.COMPANION.getInstance().clearAnonToken();
            }
            return realResponse;
        }

        // Any other 401 that no check above handled locks the session.
        if (realResponse.code() == 401) {
            Session.COMPANION.getInstance().lockSession();
        }
        return realResponse;
    }
}
