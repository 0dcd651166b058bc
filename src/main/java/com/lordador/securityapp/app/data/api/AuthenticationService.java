package com.lordador.securityapp.app.data.api;

import app.config.environments.ServerConfig;

import com.google.gson.JsonObject;
import com.lordador.securityapp.app.data.api.model.DeviceRegistration;
import com.lordador.securityapp.app.data.api.model.Token;
import com.lordador.securityapp.app.data.api.model.UserInfo;

import org.parceler.Parcel;

import java.net.URI;

import okhttp3.ResponseBody;
import retrofit2.Response;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Url;
import rx.Observable;

/**
 * Tokens, the user's authentication settings, device activation and push registration, and the
 * update check. Paths are relative to the selected server URL.
 *
 * The token and revoke calls carry their own basic authorization (the AuthorizationInterceptor
 * leaves them alone): the primary one for the anonymous token, the secondary one for user tokens.
 * All other calls get the user's token from the interceptor, except the update info calls, which
 * are given the anonymous token and the primary key by the caller.
 */
public interface AuthenticationService {

	/** grant_type of the anonymous token. */
	String GRANT_TYPE_CLIENT_CREDENTIALS = "client_credentials";
	/** grant_type of the login with disposer number and PIN. */
	String GRANT_TYPE_PASSWORD = "password";
	/** grant_type of a new access token for a stored refresh token. */
	String GRANT_TYPE_REFRESH_TOKEN = "refresh_token";

	/** Anonymous token, without a refresh token. grantType is GRANT_TYPE_CLIENT_CREDENTIALS. */
	@FormUrlEncoded
	@POST("authentication/v1/token")
	Observable<Token> getAnonToken(@Header("Authorization") String primaryBasicAuth,
								   @Field("grant_type") String grantType);

	/**
	 * User token and refresh token for disposer number and PIN. grantType is GRANT_TYPE_PASSWORD.
	 * deviceRegistration is the stored registration id, or null: when it is not the user's active
	 * registration, the server starts a new activation for this device.
	 */
	@FormUrlEncoded
	@POST("authentication/v1/token")
	Observable<Token> login(@Header("Authorization") String secondaryBasicAuth,
							@Field("grant_type") String grantType,
							@Field("username") String disposerNumber,
							@Field("password") String pin,
							@Field("device_registration") String deviceRegistration);

	/** New user token for the stored refresh token. grantType is GRANT_TYPE_REFRESH_TOKEN. */
	@FormUrlEncoded
	@POST("authentication/v1/token")
	Observable<Token> refreshToken(@Header("Authorization") String secondaryBasicAuth,
								   @Field("grant_type") String grantType,
								   @Field("refresh_token") String refreshToken);

	/** Revokes an access or refresh token; reason may be null. */
	@FormUrlEncoded
	@POST("authentication/v1/revoke")
	Observable<JsonObject> revokeToken(@Field("token") String token,
									   @Header("Authorization") String secondaryBasicAuth,
									   @Field("reason") String reason);

	@GET("lordador-api/v1/users/me")
	Observable<UserInfo> getUserInfo();

	/** Registers the push token for a device without a stored registration. */
	@POST("lordador-api/v1/user-devices")
	Observable<DeviceRegistration> registerForNewPush(@Body PushRequest push);

	/** Updates the push token of the stored registration. */
	@PUT("lordador-api/v1/user-devices/{id}")
	Observable<JsonObject> registerForPush(@Path("id") String deviceRegistration, @Body PushRequest push);

	/** Activates the push TAN for this device with the activation code sent to the user. */
	@POST("lordador-api/v1/authorizations/ptan/activation")
	Observable<DeviceRegistration> activatePTAN(@Body PTANActivationRequest request);

	@POST("lordador-api/v1/authentication-methods/gesture/validation")
	Observable<JsonObject> validateGesture(@Body GestureRequest request);

	@POST("lordador-api/v1/authentication-methods/gesture")
	Observable<JsonObject> saveGesture(@Body SaveOrUpdateGestureRequest request);

	@PUT("lordador-api/v1/authentication-methods/gesture")
	Observable<JsonObject> updateGesture(@Body SaveOrUpdateGestureRequest request);

	@POST("lordador-api/v1/authentication-methods/fingerprint/validation")
	Observable<JsonObject> validateFingerprint(@Body FingerprintRequest request);

	@POST("lordador-api/v1/authentication-methods/fingerprint")
	Observable<Object> saveFingerprint(@Body SaveOrUpdatFingerprintRequest request);

	/** An empty fingerprint removes the stored one. */
	@PUT("lordador-api/v1/authentication-methods/fingerprint")
	Observable<Object> updateFingerprint(@Body SaveOrUpdatFingerprintRequest request);

	@PUT("lordador-api/v1/authentication-methods/login-variant")
	Observable<JsonObject> updateAppLoginVariant(@Body UpdateAppLoginVariantRequest request);

	/** The offered update; answers 404 when this version needs none. */
	@GET("lordador-api/v1/software/update-info")
	Observable<UpdateInfo> getUpdateInfo(@Header("Authorization") String anonAuthorization,
										 @Header("x-lordador-app-id") String primaryKey);

	/** The markdown release notes at UpdateInfo.getFullReleaseNotesUrl(). */
	@GET
	Observable<Response<ResponseBody>> getUpdateInfoContent(@Url String url,
															 @Header("Authorization") String anonAuthorization,
															 @Header("x-lordador-app-id") String primaryKey);

	class PushRequest {
		public String registrationToken;
		public String[] notificationTypes;

		public PushRequest(String registrationToken, String[] notificationTypes) {
			this.registrationToken = registrationToken;
			this.notificationTypes = notificationTypes;
		}
	}

	class PTANActivationRequest {
		public String activationCode;
		public PushRequest push;
		public String gesture;

		public PTANActivationRequest(String activationCode, PushRequest push, String gesture) {
			this.activationCode = activationCode;
			this.push = push;
			this.gesture = gesture;
		}
	}

	class GestureRequest {
		public String gesture;

		public GestureRequest(String gesture) {
			this.gesture = gesture;
		}
	}

	class FingerprintRequest {
		public String fingerprint;

		public FingerprintRequest(String fingerprint) {
			this.fingerprint = fingerprint;
		}
	}

	/**
	 * The new gesture, authorized by a value of the given mode (the PIN, or the current gesture).
	 * Saving and updating send the same body; the call decides.
	 */
	class SaveOrUpdateGestureRequest {
		public String gesture;
		public String verificationValue;
		public String verificationValueQualifier;

		public SaveOrUpdateGestureRequest(String gesture, String verificationValue, UserInfo.AuthenticationMode mode) {
			this.gesture = gesture;
			this.verificationValue = verificationValue;
			this.verificationValueQualifier = mode.getValue();
		}

		public static SaveOrUpdateGestureRequest createForSaving(String gesture, String verificationValue, UserInfo.AuthenticationMode mode) {
			return new SaveOrUpdateGestureRequest(gesture, verificationValue, mode);
		}

		public static SaveOrUpdateGestureRequest createForUpdate(String gesture, String verificationValue, UserInfo.AuthenticationMode mode) {
			return new SaveOrUpdateGestureRequest(gesture, verificationValue, mode);
		}
	}

	/** Like SaveOrUpdateGestureRequest, for the fingerprint value. */
	class SaveOrUpdatFingerprintRequest {
		public String fingerprint;
		public String verificationValue;
		public String verificationValueQualifier;

		public SaveOrUpdatFingerprintRequest(String fingerprint, String verificationValue, UserInfo.AuthenticationMode mode) {
			this.fingerprint = fingerprint;
			this.verificationValue = verificationValue;
			this.verificationValueQualifier = mode.getValue();
		}

		public static SaveOrUpdatFingerprintRequest createForSaving(String fingerprint, String verificationValue, UserInfo.AuthenticationMode mode) {
			return new SaveOrUpdatFingerprintRequest(fingerprint, verificationValue, mode);
		}

		public static SaveOrUpdatFingerprintRequest createForUpdate(String fingerprint, String verificationValue, UserInfo.AuthenticationMode mode) {
			return new SaveOrUpdatFingerprintRequest(fingerprint, verificationValue, mode);
		}
	}

	/**
	 * Switches the login variant from the current mode to the new one. Each value, when given, is
	 * the code of its mode: a gesture or fingerprint value is stored, a PIN is checked.
	 */
	class UpdateAppLoginVariantRequest {
		public String currentLoginVariant;
		public String currentVerificationValue;
		public String newLoginVariant;
		public String newVerificationValue;

		public UpdateAppLoginVariantRequest(UserInfo.AuthenticationMode currentMode, String currentValue,
											UserInfo.AuthenticationMode newMode, String newValue) {
			this.currentLoginVariant = currentMode.getValue();
			this.currentVerificationValue = currentValue;
			this.newLoginVariant = newMode.getValue();
			this.newVerificationValue = newValue;
		}
	}

	/**
	 * An update offered by the server. releaseNotesUrl may be relative to the server URL.
	 */
	@Parcel
	class UpdateInfo {
		public String title;
		public String version;
		public boolean mandatory;
		public String releaseNotesUrl;

		public UpdateInfo() {
		}

		public String getTitle() {
			return title;
		}

		public boolean isMandatory() {
			return mandatory;
		}

		public String getFullReleaseNotesUrl() {
			if (releaseNotesUrl == null || URI.create(releaseNotesUrl).isAbsolute()) {
				return releaseNotesUrl;
			}
			String serverUrl = ServerConfig.instance.getServerUrl();
			if (!serverUrl.endsWith("/")) {
				serverUrl += "/";
			}
			return URI.create(serverUrl).resolve(releaseNotesUrl).toString();
		}
	}
}
