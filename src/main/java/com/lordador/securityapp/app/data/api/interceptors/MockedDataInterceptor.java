package com.lordador.securityapp.app.data.api.interceptors;

import g.c0;
import g.f0.f.f_2;
import g.f0.f.g_2;
import g.s;
import g.t;
import g.y;

import h.n;
import h.q;
import h.u;
import h.v;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import okhttp3.Protocol;

public class MockedDataInterceptor implements t {

    @Override
    public c0 intercept(t.a_2 chain) throws IOException {
        f_2 realChain = (f_2) chain;
        y request = realChain.f;

        if (request.a_5.i.contains("v1/token")) {
            return realChain.b(request, realChain.b, realChain.c, realChain.d);
        }

        c0.a_2 responseBuilder = new c0.a_2();
        responseBuilder.a_5 = request;
        String bodyString = "{\"total\":34,\"unread\":12}";
        InputStream is = new ByteArrayInputStream(bodyString.getBytes(StandardCharsets.UTF_8));

        u source = n.e(is, new v());

        q bufferedSource = new q(source);

        s.a_2 headerBuilder = new s.a_2();

        s headers = new s(headerBuilder);

        responseBuilder.g = new g_2(headers, bufferedSource);

        responseBuilder.c = 200;
        responseBuilder.b = Protocol.get(Protocol.HTTP_1_1.toString());
        responseBuilder.d = "";
        try {
            Thread.sleep(1000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return responseBuilder.a();
    }
}
