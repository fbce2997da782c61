/*
 * Wraps the platform SSLCertificateSocketFactory so each socket created through any createSocket
 * overload has its enabled protocols reset to the supported ones whose names do not begin with
 * SSL. Cipher suite queries go straight to the delegate. Instances come from the two static
 * factories, which take a handshake timeout and a session cache.
 */
package com.privito.sdk.network.tls;

import android.net.SSLCertificateSocketFactory;
import android.net.SSLSessionCache;
import android.support.annotation.NonNull;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

class TlsSocketFactory extends SSLSocketFactory {

    @NonNull
    private final SSLSocketFactory delegate;

    private TlsSocketFactory(@NonNull SSLSocketFactory delegate) {
        this.delegate = delegate;
    }

    @NonNull
    static TlsSocketFactory createDefault(int timeout, SSLSessionCache sessionCache) {
        return new TlsSocketFactory(SSLCertificateSocketFactory.getDefault(timeout, sessionCache));
    }

    @NonNull
    static TlsSocketFactory createInsecure(int timeout, SSLSessionCache sessionCache) {
        return new TlsSocketFactory(SSLCertificateSocketFactory.getDefault(timeout, sessionCache));
    }

    /**
     * Sockets that are not SSLSocket pass through untouched. Example: supported {SSLv3, TLSv1,
     * TLSv1.1, TLSv1.2} gives enabled {TLSv1, TLSv1.1, TLSv1.2}; upper-casing catches names
     * written in any case.
     */
    private static void enableAllProtocols(Socket s) {
        if (s instanceof SSLSocket) {
            SSLSocket socket = (SSLSocket) s;
            List<String> protocols = new ArrayList<>();
            for (String protocol : socket.getSupportedProtocols()) {
                if (protocol != null && !protocol.toUpperCase().startsWith("SSL")) {
                    protocols.add(protocol);
                }
            }
            // If every supported name starts with SSL, the socket keeps the protocols it already
            // had enabled instead of being left with an empty list.
            if (!protocols.isEmpty()) {
                socket.setEnabledProtocols(protocols.toArray(new String[protocols.size()]));
            }
        }
    }

    @Override
    public Socket createSocket() throws IOException {
        // The socket is still unconnected, so protocols are set before the caller connects and the
        // handshake begins.
        Socket socket = delegate.createSocket();
        enableAllProtocols(socket);
        return socket;
    }

    @Override
    public Socket createSocket(String host, int port) throws IOException {
        Socket socket = delegate.createSocket(host, port);
        enableAllProtocols(socket);
        return socket;
    }

    @Override
    public Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException {
        Socket socket = delegate.createSocket(host, port, localHost, localPort);
        enableAllProtocols(socket);
        return socket;
    }

    @Override
    public Socket createSocket(InetAddress host, int port) throws IOException {
        Socket socket = delegate.createSocket(host, port);
        enableAllProtocols(socket);
        return socket;
    }

    @Override
    public Socket createSocket(InetAddress host, int port, InetAddress localAddress, int localPort) throws IOException {
        Socket socket = delegate.createSocket(host, port, localAddress, localPort);
        enableAllProtocols(socket);
        return socket;
    }

    @Override
    public String[] getDefaultCipherSuites() {
        return delegate.getDefaultCipherSuites();
    }

    @Override
    public String[] getSupportedCipherSuites() {
        return delegate.getSupportedCipherSuites();
    }

    @Override
    public Socket createSocket(Socket s, String host, int port, boolean autoClose) throws IOException {
        // Layers TLS over the already connected socket s; protocols are set on the returned
        // socket, not on s.
        Socket socket = delegate.createSocket(s, host, port, autoClose);
        enableAllProtocols(socket);
        return socket;
    }
}
