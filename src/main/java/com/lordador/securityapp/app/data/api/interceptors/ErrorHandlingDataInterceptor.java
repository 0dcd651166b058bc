package com.lordador.securityapp.app.data.api.interceptors;

import com.lordador.securityapp.app.Session;
import com.lordador.securityapp.app.data.api.Errors;
import com.lordador.securityapp.app.utils.ServerLogger;

import g.c0;
import g.f0.f.f_2;
import g.t;
import g.y;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ErrorHandlingDataInterceptor implements t {

    private boolean containsErrors(List<Errors.ErrorType> checkErrors, Errors errors) {
        for (Errors.ErrorType error : checkErrors) {
            if (errors.hasError(error)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public c0 intercept(t.a_2 chain) throws IOException {

        y request = ((f_2) chain).f;
        c0 realResponse = ((f_2) chain).a(request);

        Errors errors = Errors.getErrors(realResponse.g_3, request.a_5.i);

        if (realResponse.d < 200 || realResponse.d > 250) {
            String message = "request-URL: " + request.a_5.i + "\n" + "status: " + realResponse.d;
            ServerLogger.COMPANION.logWithFallback(ServerLogger.Level.Error, ServerLogger.Code.BackendResponse, message);
        }
        List<Errors.ErrorType> localErrorTypes = new ArrayList<>();
        localErrorTypes.addAll(Arrays.asList(
                Errors.ErrorType.UserLocked,
                Errors.ErrorType.InvalidGrand,
                Errors.ErrorType.GestureLocked,
                Errors.ErrorType.PasswordLocked,
                Errors.ErrorType.FingerprintLocked));

        if (request.a_5.i.contains("/authentication/v1/token") && errors.hasError(Errors.ErrorType.TokenExpired)) {
            Session.COMPANION.getInstance().tokenExpired = true;
            return realResponse;
        }

        if (request.a_5.i.contains("/authentication/v1/revoke")) {
            return realResponse;
        }

        if (request.a_5.i.contains("/update-info") && realResponse.d == 404) {
            return realResponse;
        }

        if (errors.hasError(Errors.ErrorType.UserAppDeactivated) || errors.hasError(Errors.ErrorType.DisposerDeactivated)) {
            if (request.a_5.i.contains("/authentication/v1/token")) {
                return realResponse;
            }
            if (request.a_5.i.contains("/authorizations/ptan/activation")) {
                return realResponse;
            }
            if (errors.hasError(Errors.ErrorType.DisposerDeactivated)) {
                Session.COMPANION.getInstance().endSession(errors);
            }
            return realResponse;
        }

        if (errors.hasError(Errors.ErrorType.UserDeleted)) {
            if (request.a_5.i.contains("/authentication/v1/token")) {
                return realResponse;
            }

            ServerLogger.COMPANION.logWithFallback(ServerLogger.Level.INFO, ServerLogger.Code.AppStateReset, ServerLogger.Message.getString(ServerLogger.Message.UserDeleted));
            Session.COMPANION.getInstance().endSession(errors);
            return realResponse;
        }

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

        if (errors.hasError(Errors.ErrorType.TokenExpired)) {
            Session.COMPANION.getInstance().lockSession();
            return realResponse;
        }

        if (containsErrors(localErrorTypes, errors)) {
            return realResponse;
        }

        if ((request.a_5.i.contains("/lordador-api/v1/software/update-info")
                || request.a_5.i.contains("/lordador-api/v1/software/release-notes"))) {
            if (realResponse.d == 401) {
                Session.COMPANION.getInstance().clearAnonToken();
            }
            return realResponse;
        }

        if (realResponse.d == 401) {
            Session.COMPANION.getInstance().lockSession();
        }
        return realResponse;
    }
}
