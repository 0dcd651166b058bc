/*
 * Builds a text record of each exchange: timestamp, method, endpoint, request headers and body,
 * response status, body and headers. Reading the response body consumes it, so a copy of the
 * response is returned with a new body made from the text that was read. On both clients that add
 * it, it runs last among the application interceptors.
 */
package com.lordador.securityapp.app.data.api.interceptors;

import app.config.environments.ServerConfig;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import okio.Buffer;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class LogInterceptor implements Interceptor {

    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
        Request request = chain.request();

        Response response = chain.proceed(request);

        String url = request.url().toString();
        // Requires the URL to start with the configured server URL, and the endpoint is everything
        // after that prefix. For example, a 20-character server URL leaves the text from index 20
        // onward.
        String endpoint = url.substring(ServerConfig.instance.getServerUrl().length());

        String requestLog = "\n--------------------------------------------------------------------\n\n";

        Date date = new Date();
        // SimpleDateFormat is not thread-safe, so each call creates its own.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");

        requestLog = requestLog + formatter.format(date) + "\n";
        requestLog = requestLog + request.method() + ":\n" + endpoint;


        if (request.headers() != null) {
            requestLog = requestLog + "\n\nHeaders:\n";
            for (int i = 0; i < request.headers().size(); i++) {
                requestLog = requestLog + request.headers().name(i) + ": " + request.headers().value(i) + "\n";
            }
        }

        if (request.body() != null) {
            try {
                // The copy shares the same body object. writeTo serializes it into a local buffer
                // without sending anything, and if that fails the body is left out of the record.
                Request copy = request.newBuilder().build();

                final Buffer buffer = new Buffer();
                copy.body().writeTo(buffer);

                requestLog = requestLog + ("\nRequest-Body: " + buffer.readUtf8());
            } catch (IOException e) {
            }
        }

        final ResponseBody responseBody = response.body();
        String responseLog = "";
        if (responseBody != null) {

            // string() reads the whole body into memory and closes it, so the original body cannot
            // be read again.
            responseLog = responseBody.string();
            requestLog = requestLog + "\nResponse: " + response.code() + "\n" + responseLog;
        }
        if (response.headers() != null) {
            requestLog = requestLog + "\nResponse Headers:\n\n";

            for (int i = 0; i < response.headers().size(); i++) {
                requestLog = requestLog + response.headers().name(i) + ": " + response.headers().value(i) + "\n";
            }
        }

        // the body was consumed above, so rebuild it from the read text
        Response.Builder builder = response.newBuilder();

        // Keeps the original content type. The text is encoded with that type's charset, or with
        // UTF-8 if there is none.
        ResponseBody customBody = ResponseBody.create(response.body().contentType(), responseLog);

        builder.body(customBody);

        return builder.build();
    }
}
