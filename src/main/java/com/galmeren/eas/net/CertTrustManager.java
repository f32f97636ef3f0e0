/*
 * X509TrustManager bound to an HttpSyncClient. Its client and server checks return without
 * throwing, so no certificate chain is refused during a handshake, and getAcceptedIssuers returns
 * null instead of an issuer list.
 */
package com.galmeren.eas.net;

import java.security.cert.X509Certificate;

import javax.net.ssl.X509TrustManager;

/**
 * Trust manager that accepts any certificate, including self-signed ones
 */
final class CertTrustManager implements X509TrustManager {

    /**
     * Enclosing class instance
     */
    final HttpSyncClient owner;

    CertTrustManager(HttpSyncClient owner) {
        // The byte argument is ignored by the private constructor; only owner is stored.
        this(owner, (byte) 0);
    }

    private CertTrustManager(HttpSyncClient owner, byte certificate) {
        this.owner = owner;
    }

    @Override
    public final X509Certificate[] getAcceptedIssuers() {
        return null;
    }

    @Override
    public final void checkClientTrusted(X509Certificate[] certs, String authType) {}

    @Override
    public final void checkServerTrusted(X509Certificate[] certs, String authType) {}
}
