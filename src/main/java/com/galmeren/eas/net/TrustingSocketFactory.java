/*
 * Builds the TLS sockets for HttpSyncClient. The superclass is initialised with the given
 * truststore. Both createSocket overrides, however, take their sockets from a separate TLS
 * SSLContext whose only trust manager is a FactoryTrustManager, so certificate checks in the
 * handshake are the ones FactoryTrustManager makes. The context is built once in the constructor
 * and reused for every socket.
 */
package com.galmeren.eas.net;

import java.io.IOException;
import java.net.Socket;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;

import org.apache.http.conn.ssl.SSLSocketFactory;

/**
 * Socket factory to establish connection to exchange server
 * Accepts any server certificate, including self-signed ones
 */
final class TrustingSocketFactory extends SSLSocketFactory {

    /**
     * Enclosing class instance
     */
    final HttpSyncClient owner;

    /**
     * Generates secure connection
     */
    SSLContext sslContext;

    public TrustingSocketFactory(HttpSyncClient enclosingInstance, KeyStore truststore)
            throws NoSuchAlgorithmException, KeyManagementException, KeyStoreException, UnrecoverableKeyException
    {
        super(truststore);
        owner = enclosingInstance;

        sslContext = SSLContext.getInstance("TLS");
        FactoryTrustManager factoryTrustManager = new FactoryTrustManager(this);
        // Null key managers and a null random source make SSLContext use the installed providers'
        // defaults for those.
        sslContext.init(null, new TrustManager[] { factoryTrustManager }, null);
    }

    @Override
    public final Socket createSocket(Socket socket, String host, int port, boolean autoClose)
            throws IOException
    {
        // Layers TLS over an already connected socket; autoClose decides whether closing the TLS
        // socket also closes the underlying one.
        return sslContext.getSocketFactory().createSocket(socket, host, port, autoClose);
    }

    @Override
    public final Socket createSocket()
            throws IOException
    {
        return sslContext.getSocketFactory().createSocket();
    }
}
