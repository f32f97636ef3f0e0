/*
 * X509TrustManager that TrustingSocketFactory installs in its SSLContext. Both check methods
 * return without throwing, so no chain is refused, and getAcceptedIssuers returns null. The
 * factory reference is stored but not read here.
 */
package com.galmeren.eas.net;

import java.security.cert.X509Certificate;

import javax.net.ssl.X509TrustManager;

/**
 * Trust manager that accepts any certificate, including self-signed ones
 */
final class FactoryTrustManager implements X509TrustManager {

    /**
     * Enclosing class instance
     */
    final TrustingSocketFactory factory;

    FactoryTrustManager(TrustingSocketFactory factory) {
        this.factory = factory;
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
