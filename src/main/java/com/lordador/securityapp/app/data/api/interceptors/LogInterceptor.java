package com.lordador.securityapp.app.data.api.interceptors;

import app.config.environments.ServerConfig;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import okio.Buffer;

import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;

public class LogInterceptor implements Interceptor {

    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
        Request request = chain.request();

        Response response = chain.proceed(request);

        String url = request.url().toString();
        String endpoint = url.substring(ServerConfig.instance.getServerUrl().length());

        String requestLog = "\n--------------------------------------------------------------------\n\n";

        Date date = new Date();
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
                Request original = request;

                Request copy = original.newBuilder().build();

                final Buffer buffer = new Buffer();
                copy.body().writeTo(buffer);

                requestLog = requestLog + ("\nRequest-Body: " + buffer.readUtf8());
            } catch (IOException e) {
            }
        }

        final ResponseBody responseBody = response.body();
        String responseLog = "";
        if (responseBody != null) {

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

        MediaType contentType = response.body().contentType();
        Charset charset = StandardCharsets.UTF_8;
        if (contentType != null) {
            // null when the type names no charset or an unsupported one
            charset = contentType.charset();
            if (charset == null) {
                charset = StandardCharsets.UTF_8;
                contentType = MediaType.parse(contentType + "; charset=utf-8");
            }
        }

        Buffer buffer = new Buffer();
        CharSequence string = responseLog;
        int length = responseLog.length();
        if (charset == null) throw new IllegalArgumentException("charset == null");
        if (length < 0) throw new IllegalArgumentException("endIndex < beginIndex: " + length + " < 0");
        if (length > string.length())
            throw new IllegalArgumentException("endIndex > string.length: " + length + " > " + responseLog.length());
        if (charset.equals(StandardCharsets.UTF_8)) {
            buffer.writeUtf8(responseLog, 0, length);
        } else {
            byte[] data = responseLog.substring(0, length).getBytes(charset);
            buffer.write(data, 0, data.length);
        }

        final MediaType finalContentType = contentType;
        ResponseBody customBody = ResponseBody.create(finalContentType, buffer.size(), buffer);

        builder.body(customBody);

        return builder.build();
    }
}
