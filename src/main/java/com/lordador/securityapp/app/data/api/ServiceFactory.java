/*
 * Builds and hands out the app's Retrofit service proxies from one shared instance, creating them
 * lazily the first time one is asked for. initialize builds a base OkHttp client with the custom
 * TLS socket factory, trust manager and 180-second timeouts, then derives two clients from it. One
 * carries authorization, error-handling and, outside test mode, logging interceptors, and serves
 * the authentication and main services. The other carries the log-service header interceptor and
 * serves the server log service. reset and the static test setters replace the cached services,
 * and cancelAllRequests stops calls in flight.
 */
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

import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.KeyManager;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;

public class ServiceFactory {
    /**
     * Seconds; applied to the connect, read and whole-call timeouts, while the write timeout keeps
     * OkHttp's default.
     */
    public static final int TIMEOUT = 180;

    /**
     * The static test setters write into this instance, so callers of getServiceFactory see any
     * injected services.
     */
    public static ServiceFactory instance = new ServiceFactory();

    public static ServiceFactory getServiceFactory() {
        return instance;
    }

    private AuthenticationService authenticationService;
    private BawagService bawagService;
    private ServerLogService logService;
    /**
     * Cleared at the end of initialize and set again by reset.
     */
    public boolean initializeServices = true;
    public OkHttpClient bawagOkHttpClient;
    public OkHttpClient logServiceOkHttpClient;

    /**
     * Every type Gson handles passes through CustomGsonTypeAdapterFactory, so any parsed response
     * object implementing PostInitialization gets its hook called after it is built. This is
     * called once per Retrofit instance, so each instance gets its own Gson.
     */
    public static GsonConverterFactory buildGsonConverter() {
        GsonBuilder builder = new GsonBuilder();

        // register custom type adapter
        builder.registerTypeAdapterFactory(new CustomGsonTypeAdapterFactory());

        Gson gson = builder.create();

        // create converter
        GsonConverterFactory converter = GsonConverterFactory.create(gson);
        return converter;
    }

    /**
     * Rebuilds both clients and all three services in one pass. Calling it because one service is
     * null therefore also replaces the other two, including any set through the test setters.
     */
    private synchronized void initialize() {

        // Define Bawag Client with sslSocketFactory and trustManager
        OkHttpClient.Builder bawagClientBuilder = new OkHttpClient.Builder();

        SSLSocketFactory sslSocketFactory = ServiceFactory.getSSLSocketFactory();
        TrustManager trustManager = ServiceFactory.getTrustManager();
        if (sslSocketFactory == null) {
            throw new NullPointerException("sslSocketFactory == null");
        }
        if (trustManager == null) {
            throw new NullPointerException("trustManager == null");
        }
        // The socket factory was built around its own TrustManager from a separate getTrustManager
        // call, and OkHttp is handed this second instance.
        bawagClientBuilder.sslSocketFactory(sslSocketFactory, trustManager);
        bawagClientBuilder.connectTimeout(TIMEOUT, TimeUnit.SECONDS);
        bawagClientBuilder.callTimeout(TIMEOUT, TimeUnit.SECONDS);
        bawagClientBuilder.readTimeout(TIMEOUT, TimeUnit.SECONDS);

        // baseClient holds the TLS and timeout settings. Both service clients derive from it
        // through newBuilder, so they share those settings and, as OkHttp does for derived
        // clients, its connection pool and dispatcher.
        OkHttpClient baseClient = bawagClientBuilder.build();

        //BAWAG CLIENT
        OkHttpClient.Builder secondBawagClientBuilder = baseClient.newBuilder();

        // Application interceptors run in the order added. Authorization sees the outgoing request
        // first, and the log interceptor, added last, sees the network response first and passes
        // its rebuilt response back to the error handler.
        AuthorizationInterceptor authorizationInterceptor = new AuthorizationInterceptor();
        secondBawagClientBuilder.addInterceptor(authorizationInterceptor);

        ErrorHandlingDataInterceptor errorHandlingDataInterceptor = new ErrorHandlingDataInterceptor();
        secondBawagClientBuilder.addInterceptor(errorHandlingDataInterceptor);

        if (!ServerConfig.isTestMode) {
            LogInterceptor logInterceptor = new LogInterceptor();
            secondBawagClientBuilder.addInterceptor(logInterceptor);
        }

        bawagOkHttpClient = secondBawagClientBuilder.build();


        //Bawag Retrofit
        Retrofit.Builder bawagRetrofitBuilder = new Retrofit.Builder();
        bawagRetrofitBuilder.client(bawagOkHttpClient);
        // ServerConfig is read on every initialize, so calling reset after the server URL changes
        // makes the next getter use the new URL.
        bawagRetrofitBuilder.baseUrl(ServerConfig.instance.getServerUrl());


        RxJavaCallAdapterFactory callAdapterFactory = RxJavaCallAdapterFactory.create();
        bawagRetrofitBuilder.addCallAdapterFactory(callAdapterFactory);

        GsonConverterFactory gsonConverterFactory = buildGsonConverter();
        bawagRetrofitBuilder.addConverterFactory(gsonConverterFactory);

        //Bawag Services

        Retrofit bawagRetrofit = bawagRetrofitBuilder.build();
        authenticationService = bawagRetrofit.create(AuthenticationService.class);
        bawagService = bawagRetrofit.create(BawagService.class);

        // LOGGING CLIENT
        OkHttpClient.Builder secondLogServiceClientBuilder = baseClient.newBuilder();

        // This client has no authorization or error-handling interceptor, so log-service responses
        // never change session state through ErrorHandlingDataInterceptor.
        ServerLogServiceHeaderInterceptor logServiceInterceptor = new ServerLogServiceHeaderInterceptor();
        secondLogServiceClientBuilder.addInterceptor(logServiceInterceptor);

        if (!ServerConfig.isTestMode) {
            LogInterceptor logInterceptor = new LogInterceptor();
            secondLogServiceClientBuilder.addInterceptor(logInterceptor);
        }

        logServiceOkHttpClient = secondLogServiceClientBuilder.build();

        // LoggingRetrofit
        Retrofit.Builder logServiceRetrofitBuilder = new Retrofit.Builder();
        logServiceRetrofitBuilder.client(logServiceOkHttpClient);
        logServiceRetrofitBuilder.baseUrl(ServerConfig.instance.getServerUrl());


        RxJavaCallAdapterFactory logServiceCallAdapterFactory = RxJavaCallAdapterFactory.create();
        logServiceRetrofitBuilder.addCallAdapterFactory(logServiceCallAdapterFactory);

        GsonConverterFactory logServiceGsonConverterFactory = buildGsonConverter();
        logServiceRetrofitBuilder.addConverterFactory(logServiceGsonConverterFactory);

        // Logging Service

        Retrofit logServiceRetrofit = logServiceRetrofitBuilder.build();
        logService = logServiceRetrofit.create(ServerLogService.class);

        initializeServices = false;
    }

    /**
     * Returns the cached proxy, building everything through initialize when this one is null; the
     * other two getters follow the same pattern.
     */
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

    /**
     * Loading with a null stream creates an empty KeyStore, which is passed to the app's
     * TrustManager. Any failure is rethrown as an unchecked RuntimeException.
     */
    public static TrustManager getTrustManager() {
        try {
            final KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
            keyStore.load(null, null);

            return new TrustManager(keyStore);
        } catch (Throwable e) {
            throw new RuntimeException(e.getMessage(), e);
        }
    }

    /**
     * Creates a TLS context with no client key managers, a fresh TrustManager from getTrustManager
     * and a new SecureRandom, and returns its socket factory; failures are rethrown unchecked.
     */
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

    /**
     * Drops the cached services so the next getter runs initialize again. The OkHttp clients stay
     * in place until that rebuild.
     */
    public void reset() {
        authenticationService = null;
        bawagService = null;
        logService = null;
        initializeServices = true;
    }

    /**
     * Writes the shared instance directly. A later getter for a service that is still null calls
     * initialize, which overwrites this.
     */
    public static void setTestAuthenticationServerService(AuthenticationService service) {
        instance.authenticationService = service;
    }

    public static void setTestBawagService(BawagService service) {
        instance.bawagService = service;
    }

    public static void setTestLogService(ServerLogService service) {
        instance.logService = service;
    }

    /**
     * Cancels queued and running calls on the main client's dispatcher, which both clients share
     * through baseClient, so log-service calls are cancelled too. Before the first initialize it
     * does nothing.
     */
    public void cancelAllRequests() {
        if (bawagOkHttpClient != null) {
            Dispatcher dispatcher = bawagOkHttpClient.dispatcher();
            if (dispatcher != null) {
                dispatcher.cancelAll();
            }
        }
    }

}
