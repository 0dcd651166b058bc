/*
 * Accepts a TLS server only if its certificate chain is present, is of an RSA auth type and is
 * within its validity dates, and only if its leaf public key matches a key pinned for the server
 * currently selected in ServerConfig. The constructor builds a platform trust manager from the
 * given key store. That manager is used only to report accepted issuers, and the server checks are
 * done here in checkServerTrusted instead.
 */
package com.lordador.securityapp.app.data.api.ssl;

import app.config.environments.ServerConfig;

import android.util.Base64;

import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.security.interfaces.RSAPublicKey;
import java.util.Arrays;

import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class TrustManager implements X509TrustManager {

    public X509TrustManager standardTrustManager = null;

    public TrustManager(KeyStore keyStore) throws NoSuchAlgorithmException, KeyStoreException {

        // With a null key store, the factory falls back to the platform's default trust store.
        TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        factory.init(keyStore);
        javax.net.ssl.TrustManager[] trustManagers = factory.getTrustManagers();
        if (trustManagers.length == 0) {
            throw new NoSuchAlgorithmException("no trust manager found");
        }
        // The first manager is taken and cast. If the default algorithm returned some other kind
        // of manager first, this throws ClassCastException.
        standardTrustManager = (X509TrustManager) trustManagers[0];

    }

    @Override
    public void checkClientTrusted(final X509Certificate[] chain, final String authType) throws CertificateException {
        // do nothing
    }

    @Override
    public void checkServerTrusted(final X509Certificate[] chain, String authType) throws CertificateException {

        // These two checks throw the unchecked IllegalArgumentException rather than
        // CertificateException, so callers that only catch CertificateException won't see them.
        if (chain == null) {
            throw new IllegalArgumentException("checkServerTrusted: X509Certificate array is null");
        }

        if (!(chain.length > 0)) {
            throw new IllegalArgumentException("checkServerTrusted: X509Certificate is empty");
        }

        // This is a substring test. For example, "ECDHE_RSA" passes and "ECDHE_ECDSA" fails, as
        // does a null authType.
        if (!(null != authType && authType.contains("RSA"))) {
            throw new CertificateException("checkServerTrusted: AuthType is not RSA");
        }

        // Perform customary SSL/TLS checks
        try {
            // Every certificate in the chain must be within its dates. An expired or not-yet-valid
            // one is wrapped as CertificateException.
            for (X509Certificate cert : chain) {
                cert.checkValidity();
            }
        } catch (Exception e) {
            throw new CertificateException(e);
        }

        // The server's public key (Base64 of its encoded form) must match the pinned key
        String publicKeyString = Base64.encodeToString(((RSAPublicKey) (chain[0].getPublicKey())).getEncoded(), Base64.DEFAULT).replaceAll("\n", "");
        // The leaf key is cast to RSAPublicKey, so a non-RSA key fails with ClassCastException.
        // Base64.DEFAULT wraps lines, so newlines are stripped before the exact string match.
        if (!Arrays.asList(ServerConfig.instance.getSelectedServer().getPublicKey()).contains(publicKeyString)) {
            // The rejection message carries both the pinned value and the received one.
            throw new CertificateException("checkServerTrusted: Expected public key: " + ServerConfig.instance.getSelectedServer().getPublicKey() + ", got public key:" + publicKeyString);
        }

        chain[0].checkValidity();
    }

    @Override
    public X509Certificate[] getAcceptedIssuers() {
        return standardTrustManager.getAcceptedIssuers();
    }

}
