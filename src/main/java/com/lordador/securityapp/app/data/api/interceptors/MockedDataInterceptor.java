/*
 * Answers every call except token requests with a fixed 200 response carrying a small JSON body,
 * after a one-second pause. Token requests still go to the network.
 */
package com.lordador.securityapp.app.data.api.interceptors;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import okio.BufferedSource;
import okio.Okio;
import okio.Source;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import okhttp3.Protocol;

public class MockedDataInterceptor implements Interceptor {

    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
        Request request = chain.request();

        // Any URL containing v1/token is forwarded to the network unchanged.
        if (request.url().toString().contains("v1/token")) {
            return chain.proceed(request);
        }

        Response.Builder responseBuilder = new Response.Builder();
        responseBuilder.request(request);
        // The same body is returned for every mocked URL, whatever the endpoint's response type.
        String bodyString = "{\"total\":34,\"unread\":12}";
        InputStream is = new ByteArrayInputStream(bodyString.getBytes(StandardCharsets.UTF_8));

        Source source = Okio.source(is);

        BufferedSource bufferedSource = Okio.buffer(source);

        // no headers, so no content type and an unknown length
        responseBuilder.body(ResponseBody.create(null, -1, bufferedSource));

        // Response.Builder needs a request, protocol, code and message before build, and all four
        // are set here.
        responseBuilder.code(200);
        responseBuilder.protocol(Protocol.HTTP_1_1);
        responseBuilder.message("");
        try {
            // Blocks the calling thread for 1000 ms on every mocked call. An interrupt is printed
            // and the response is still returned.
            Thread.sleep(1000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return responseBuilder.build();
    }
}
