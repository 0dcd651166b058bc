/*
 * Keeps the device's GCM token registered with the server. The SENT_TOKEN_TO_SERVER preference
 * holds the last token that a request succeeded with. It is removed on errors, on a change of app
 * version or by clearSentToken, which forces a resend on the next intent. onHandleIntent fetches
 * the token for the selected server's sender id and skips sending when that token was already sent
 * and a device registration exists. Otherwise sendTokenToServer registers a new device when there
 * is no registration yet, or updates the existing one, and the static callbacks record the result.
 */
package com.lordador.securityapp.app.gcm;

import app.config.environments.ServerConfig;

import app.security.SecurePreferences;

import android.app.IntentService;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.lordador.securityapp.app.Session;
import com.lordador.securityapp.app.data.api.AuthenticationService;
import com.lordador.securityapp.app.data.api.ServiceFactory;
import com.lordador.securityapp.app.data.api.model.DeviceRegistration;
import com.google.android.gms.iid.InstanceID;

import app.shared.SharedContext;
import rx.Subscription;
import rx.schedulers.Schedulers;


public class RegistrationIntentService extends IntentService {

    public Subscription subscription;

    public RegistrationIntentService() {
        super("RegIntentService");
    }

    public static void onRegistrationSuccess(SharedPreferences sp, String token, DeviceRegistration deviceRegistration) {

        // The new registration id is kept in SecurePreferences, while the token goes to the
        // default preferences.
        if (deviceRegistration != null) {
            Session.COMPANION.getInstance();
            SecurePreferences.instance.putString("deviceRegistration", deviceRegistration.getId());
        }

        sp.edit().putString("SENT_TOKEN_TO_SERVER", token).commit();
    }

    public static void onRegistrationError(SharedPreferences sp, Throwable error) {
        sp.edit().remove("SENT_TOKEN_TO_SERVER").commit();
    }

    public static void onPushSuccess(SharedPreferences sp, String token, Object result) {
        sp.edit().putString("SENT_TOKEN_TO_SERVER", token).commit();
    }

    public static void onPushError(SharedPreferences sp, Throwable error) {
        sp.edit().remove("SENT_TOKEN_TO_SERVER").commit();
    }

    public static void clearSentToken() {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(SharedContext.context);
        if (sp == null)
            return;

        sp.edit().remove("SENT_TOKEN_TO_SERVER").commit();
    }

    public static void checkAppVersion() {

        // If the package can't be found, the version stays 0 and is compared as such.
        int myVersion = 0;

        try {
            PackageInfo packageInfo = SharedContext.context.getPackageManager().getPackageInfo(SharedContext.context.getPackageName(), 0);
            myVersion = packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {

        }

        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(SharedContext.context);
        if (sp == null)
            return;


        // The default of -1 means the first run always clears the sent token. For example, a
        // stored 41 and a current 42 clear it, and then 42 is stored.
        int storedVersion = sp.getInt("SENT_TOKEN_TO_SERVER_VERSION_CODE", -1);
        if (myVersion != storedVersion) {
            sp.edit().remove("SENT_TOKEN_TO_SERVER").commit();
        }

        sp.edit().putInt("SENT_TOKEN_TO_SERVER_VERSION_CODE", myVersion).commit();
    }

    /**
     * Sends the GCM registration token to the server.
     *
     * @param token The new token.
     */
    public final void sendTokenToServer(final String token) throws Exception {

        final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(SharedContext.context);

        // The token is registered for the PUSH_TAN and ONE_TIME_PIN channels.
        AuthenticationService.PushRequest push = new AuthenticationService.PushRequest(token, new String[]{"PUSH_TAN", "ONE_TIME_PIN"});
        String deviceRegistration = Session.COMPANION.getInstance().getDeviceRegistration();

        if (deviceRegistration == null) {
            // The network call and its callbacks both run on the io scheduler, so the preference
            // commits happen off the main thread.
            subscription = ServiceFactory.getServiceFactory().getAuthenticationService().registerForNewPush(push)
                    .subscribeOn(Schedulers.io())
                    .observeOn(Schedulers.io())
                    .subscribe(
                            registration -> onRegistrationSuccess(sp, token, registration),
                            throwable -> onRegistrationError(sp, throwable));
        } else {
            subscription = ServiceFactory.getServiceFactory().getAuthenticationService().registerForPush(deviceRegistration, push)
                    .subscribeOn(Schedulers.io())
                    .observeOn(Schedulers.io())
                    .subscribe(
                            response -> onPushSuccess(sp, token, response),
                            throwable -> onPushError(sp, throwable));
        }
    }

    @Override
    public void onHandleIntent(Intent intent) {

        // Without a valid session token, nothing is registered.
        if (!Session.COMPANION.getInstance().hasValidToken())
            return;

        Subscription subscription = this.subscription;
        // A request still running from an earlier intent is cancelled so that its callbacks don't
        // overwrite the stored token.
        if (subscription != null && !subscription.isUnsubscribed()) {
            this.subscription.unsubscribe();
        }
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(SharedContext.context);
        try {
            InstanceID instanceID = InstanceID.getInstance(this);
            // getToken blocks on the network, which is acceptable here because IntentService runs
            // onHandleIntent on a worker thread.
            String token = instanceID.getToken(ServerConfig.instance.getSelectedServer().getSenderId(), "GCM", null);

            // TextUtils.equals also accepts null, so a null token compared with the "" default
            // simply doesn't match and is sent.
            if (TextUtils.equals(token, sp.getString("SENT_TOKEN_TO_SERVER", ""))
                    && Session.COMPANION.getInstance().getDeviceRegistration() != null) {
                return;
            }

            sendTokenToServer(token);
        } catch (Exception e) {
            // Any failure clears the stored token, so the next intent tries again.
            sp.edit().remove("SENT_TOKEN_TO_SERVER").commit();
        }
    }
}
