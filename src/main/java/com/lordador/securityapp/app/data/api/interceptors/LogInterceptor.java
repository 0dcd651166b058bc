package com.lordador.securityapp.app.data.api.interceptors;

import app.config.environments.ServerConfig;

import g.c0;
import g.d0;
import g.f0.c_2;
import g.f0.f.f_2;
import g.t;
import g.u;
import g.y;

import h.w;

import java.io.IOException;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.Date;

public class LogInterceptor implements t {

    @Override
    public c0 intercept(t.a_2 chain) throws IOException {
        f_2 realChain = (f_2) chain;
        y request = realChain.f;

        c0 response = realChain.a(request);

        String url = request.a_5.i;
        String endpoint = url.substring(ServerConfig.instance.getServerUrl().length());

        String requestLog = "\n--------------------------------------------------------------------\n\n";

        Date date = new Date();
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");

        requestLog = requestLog + formatter.format(date) + "\n";
        requestLog = requestLog + request.b + ":\n" + endpoint;


        if (request.c != null) {
            requestLog = requestLog + "\n\nHeaders:\n";
            for (int i = 0; i < request.c.e(); i++) {
                requestLog = requestLog + request.c.b(i) + ": " + request.c.f(i) + "\n";
            }
        }

        if (request.d_4 != null) {
            try {
                y original = request;

                y copy = new y.a_2(original).a();

                final h.f_2 buffer = new h.f_2();
                copy.d_4.c(buffer);

                requestLog = requestLog + ("\nRequest-Body: " + buffer.U());
            } catch (IOException e) {
            }
        }

        final d0 responseBody = response.h;
        String responseLog = "";
        if (responseBody != null) {

            responseLog = responseBody.C();
            requestLog = requestLog + "\nResponse: " + response.d + "\n" + responseLog;
        }
        if (response.g_3 != null) {
            requestLog = requestLog + "\nResponse Headers:\n\n";

            for (int i = 0; i < response.g_3.e(); i++) {
                requestLog = requestLog + response.g_3.b(i) + ": " + response.g_3.f(i) + "\n";
            }
        }

        // the body was consumed above, so rebuild it from the read text
        c0.a_2 builder = new c0.a_2(response);

        u contentType = response.h.g();
        Charset charset = c_2.i;
        if (contentType != null) {
            try {
                if (contentType.c != null) {
                    charset = Charset.forName(contentType.c);
                } else {
                    charset = null;
                }
            } catch (IllegalArgumentException unused) {
                charset = null;
            }
            if (charset == null) {
                charset = c_2.i;
                contentType = u.a(contentType + "; charset=utf-8");
            }
        }

        h.f_2 buffer = new h.f_2();
        CharSequence string = responseLog;
        int length = responseLog.length();
        if (charset == null) throw new IllegalArgumentException("charset == null");
        if (length < 0) throw new IllegalArgumentException("endIndex < beginIndex: " + length + " < 0");
        if (length > string.length())
            throw new IllegalArgumentException("endIndex > string.length: " + length + " > " + responseLog.length());
        if (charset.equals(w.a)) {
            buffer.h0(responseLog, 0, length);
        } else {
            byte[] data = responseLog.substring(0, length).getBytes(charset);
            buffer.Z(data, 0, data.length);
        }

        final u finalContentType = contentType;
        d0 customBody = d0.o(finalContentType, buffer.c, buffer);

        builder.g = customBody;

        return builder.a();
    }
}
