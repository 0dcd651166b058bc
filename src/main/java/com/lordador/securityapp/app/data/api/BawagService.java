package com.lordador.securityapp.app.data.api;

import com.google.gson.JsonObject;
import com.lordador.securityapp.app.data.api.model.Order;
import com.lordador.securityapp.app.data.api.model.RequestOTP;

import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import rx.Observable;

/**
 * The user's orders, one-time PINs and the migration reset of the debug screen. Paths are
 * relative to the selected server URL; the user's token comes from the AuthorizationInterceptor.
 */
public interface BawagService {

	/** The order with its details and secTAN status; 404 when the user has no such order. */
	@GET("lordador-api/v1/orders/{id}")
	Observable<Order> getOrder(@Path("id") String id);

	/** Asks for a one-time PIN, which arrives later as a push notification. */
	@POST("lordador-api/v1/one-time-pins")
	Observable<JsonObject> requestOTP(@Body RequestOTP request);

	/** Records softwareVersion as the user's migrated software, so the migration runs again. */
	@FormUrlEncoded
	@POST("lordador-api/v1/users/me/migrated-software")
	Observable<JsonObject> resetMigration(@Field("softwareVersion") String softwareVersion);
}
