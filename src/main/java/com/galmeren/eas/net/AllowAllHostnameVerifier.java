package com.galmeren.eas.net;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSession;

import org.apache.http.conn.ssl.SSLSocketFactory;

/**
 * Host name check: the name must match the one the server's certificate was issued for.
 */
final class AllowAllHostnameVerifier implements HostnameVerifier {

    @Override
    public final boolean verify(String hostname, SSLSession session) {
        return SSLSocketFactory.STRICT_HOSTNAME_VERIFIER.verify(hostname, session);
    }
}
