package com.lordador.securityapp.app.data.api;

import com.lordador.securityapp.app.data.api.gson.CustomGsonTypeAdapterFactory;
import com.lordador.securityapp.app.data.api.interceptors.AuthorizationInterceptor;
import com.lordador.securityapp.app.data.api.interceptors.ErrorHandlingDataInterceptor;
import com.lordador.securityapp.app.data.api.interceptors.LogInterceptor;
import com.lordador.securityapp.app.data.api.interceptors.ServerLogServiceHeaderInterceptor;
import com.lordador.securityapp.app.data.api.ssl.TrustManager;
import app.config.environments.ServerConfig;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import g.f0.i.e_2;
import g.m;
import g.w;
import g.x;

import j.o;
import j.q;
import j.r.a.h_2;
import j.s.a.a_2;

import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.KeyManager;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;

public class ServiceFactory {
    public static final int TIMEOUT = 180;

    public static ServiceFactory instance = new ServiceFactory();

    public static ServiceFactory getServiceFactory() {
        return instance;
    }

    public AuthenticationService authenticationService;
    public BawagService bawagService;
    public ServerLogService logService;
    public boolean initializeServices = true;
    public w bawagOkHttpClient;
    public w logServiceOkHttpClient;

    public static a_2 buildGsonConverter() {
        GsonBuilder builder = new GsonBuilder();

        // register custom type adapter
        builder.registerTypeAdapterFactory(new CustomGsonTypeAdapterFactory());

        Gson gson = builder.create();

        // create converter
        a_2 converter = new a_2(gson);
        return converter;
    }

    private synchronized void initialize() {

        // Define Bawag Client with sslSocketFactory and trustManager
        w.b_2 bawagClientBuilder = new w.b_2();

        SSLSocketFactory sslSocketFactory = ServiceFactory.getSSLSocketFactory();
        TrustManager trustManager = ServiceFactory.getTrustManager();
        if (sslSocketFactory == null) {
            throw new NullPointerException("sslSocketFactory == null");
        }
        if (trustManager == null) {
            throw new NullPointerException("trustManager == null");
        }
        bawagClientBuilder.m = sslSocketFactory;
        bawagClientBuilder.n_2 = e_2.a_5.c(trustManager);
        bawagClientBuilder.y = w.b_2.a("timeout", TIMEOUT, TimeUnit.SECONDS);
        bawagClientBuilder.x = w.b_2.a("timeout", TIMEOUT, TimeUnit.SECONDS);
        bawagClientBuilder.z = w.b_2.a("timeout", TIMEOUT, TimeUnit.SECONDS);

        w baseClient = new w(bawagClientBuilder);

        //BAWAG CLIENT
        w.b_2 secondBawagClientBuilder = new w.b_2(baseClient);

        AuthorizationInterceptor authorizationInterceptor = new AuthorizationInterceptor();
        secondBawagClientBuilder.e.add(authorizationInterceptor);

        ErrorHandlingDataInterceptor errorHandlingDataInterceptor = new ErrorHandlingDataInterceptor();
        secondBawagClientBuilder.e.add(errorHandlingDataInterceptor);

        if (!ServerConfig.isTestMode) {
            LogInterceptor logInterceptor = new LogInterceptor();
            secondBawagClientBuilder.e.add(logInterceptor);
        }

        bawagOkHttpClient = new w(secondBawagClientBuilder);


        //Bawag Retrofit
        o.b_2 bawagRetrofitBuilder = new o.b_2();
        q.b(bawagOkHttpClient, "client == null");
        q.b(bawagOkHttpClient, "factory == null");
        bawagRetrofitBuilder.b = bawagOkHttpClient;
        bawagRetrofitBuilder.a(ServerConfig.instance.getServerUrl());


        h_2 callAdapterFactory = new h_2(null, false);
        q.b(callAdapterFactory, "factory == null");
        bawagRetrofitBuilder.e.add(callAdapterFactory);

        a_2 gsonConverterFactory = buildGsonConverter();
        q.b(gsonConverterFactory, "factory == null");
        bawagRetrofitBuilder.d.add(gsonConverterFactory);

        //Bawag Services

        o bawagRetrofit = bawagRetrofitBuilder.b();
        authenticationService = bawagRetrofit.b(AuthenticationService.class);
        bawagService = bawagRetrofit.b(BawagService.class);

        // LOGGING CLIENT
        w.b_2 secondLogServiceClientBuilder = new w.b_2(baseClient);

        ServerLogServiceHeaderInterceptor logServiceInterceptor = new ServerLogServiceHeaderInterceptor();
        secondLogServiceClientBuilder.e.add(logServiceInterceptor);

        if (!ServerConfig.isTestMode) {
            LogInterceptor logInterceptor = new LogInterceptor();
            secondLogServiceClientBuilder.e.add(logInterceptor);
        }

        logServiceOkHttpClient = new w(secondLogServiceClientBuilder);

        // LoggingRetrofit
        o.b_2 logServiceRetrofitBuilder = new o.b_2();
        q.b(logServiceOkHttpClient, "client == null");
        q.b(logServiceOkHttpClient, "factory == null");
        logServiceRetrofitBuilder.b = logServiceOkHttpClient;
        logServiceRetrofitBuilder.a(ServerConfig.instance.getServerUrl());


        h_2 logServiceCallAdapterFactory = new h_2(null, false);
        q.b(logServiceCallAdapterFactory, "factory == null");
        logServiceRetrofitBuilder.e.add(logServiceCallAdapterFactory);

        a_2 logServiceGsonConverterFactory = buildGsonConverter();
        q.b(logServiceGsonConverterFactory, "factory == null");
        logServiceRetrofitBuilder.d.add(logServiceGsonConverterFactory);

        // Logging Service

        o logServiceRetrofit = logServiceRetrofitBuilder.b();
        logService = logServiceRetrofit.b(ServerLogService.class);

        initializeServices = false;
    }

    public BawagService getBawagService() {
        if (bawagService == null) {
            initialize();
        }
        return bawagService;
    }

    public AuthenticationService getAuthenticationService() {
        if (authenticationService == null) {
            initialize();
        }
        return authenticationService;
    }

    public ServerLogService getServerLogService() {
        if (logService == null) {
            initialize();
        }
        return logService;
    }

    public static TrustManager getTrustManager() {
        try {
            final KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
            keyStore.load(null, null);

            return new TrustManager(keyStore);
        } catch (Throwable e) {
            throw new RuntimeException(e.getMessage(), e);
        }
    }

    public static SSLSocketFactory getSSLSocketFactory() {
        try {
            final KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
            keyStore.load(null, null);

            final SSLContext sslContext = SSLContext.getInstance("TLS");
            sslContext.init(new KeyManager[0], new TrustManager[]{getTrustManager()}, new SecureRandom());

            return sslContext.getSocketFactory();
        } catch (Throwable e) {
            throw new RuntimeException(e.getMessage(), e);
        }
    }

    public void reset() {
        authenticationService = null;
        bawagService = null;
        logService = null;
        initializeServices = true;
    }

    public static void setTestAuthenticationServerService(AuthenticationService service) {
        instance.authenticationService = service;
    }

    public static void setTestBawagService(BawagService service) {
        instance.bawagService = service;
    }

    public static void setTestLogService(ServerLogService service) {
        instance.logService = service;
    }

    public void cancelAllRequests() {
        if (bawagOkHttpClient != null) {
            m dispatcher = bawagOkHttpClient.b;
            if (dispatcher != null) {
                synchronized (dispatcher) {
                    for (x.a_2 call : dispatcher.d) {
                        call.this$0.cancel();
                    }
                    for (x.a_2 call : dispatcher.e) {
                        call.this$0.cancel();
                    }
                    for (x call : dispatcher.f) {
                        call.cancel();
                    }
                }
            }
        }
    }

}
