package com.jaldevel.drive.httpdns;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.util.Collections;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SNIHostName;
import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

/**
 * TLS for a connection whose URL names a resolved address (HttpDNSConnectionUtil): the handshake
 * sends the original host name (the connection's Host header) as SNI, so the server picks the
 * certificate of that host; the connection's hostname verifier checks the same name.
 */
public class TlsSniSocketFactory extends SSLSocketFactory {

    private final HttpsURLConnection connection;
    private final SSLSocketFactory delegate = (SSLSocketFactory) SSLSocketFactory.getDefault();

    public TlsSniSocketFactory(HttpsURLConnection connection) {
        this.connection = connection;
    }

    @Override
    public String[] getDefaultCipherSuites() {
        return delegate.getDefaultCipherSuites();
    }

    @Override
    public String[] getSupportedCipherSuites() {
        return delegate.getSupportedCipherSuites();
    }

    /** The name the server must present: the Host header, else the host of the URL. */
    private String peerHost(String host) {
        String header = connection.getRequestProperty("Host");
        return header != null ? header : host;
    }

    private Socket withSni(Socket socket, String host) {
        if (socket instanceof SSLSocket) {
            SSLSocket ssl = (SSLSocket) socket;
            SSLParameters parameters = ssl.getSSLParameters();
            parameters.setServerNames(Collections.singletonList(new SNIHostName(peerHost(host))));
            ssl.setSSLParameters(parameters);
        }
        return socket;
    }

    @Override
    public Socket createSocket(Socket plain, String host, int port, boolean autoClose) throws IOException {
        String peer = peerHost(host);
        return withSni(delegate.createSocket(plain, peer, port, autoClose), peer);
    }

    @Override
    public Socket createSocket(String host, int port) throws IOException {
        return withSni(delegate.createSocket(host, port), host);
    }

    @Override
    public Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException {
        return withSni(delegate.createSocket(host, port, localHost, localPort), host);
    }

    @Override
    public Socket createSocket(InetAddress host, int port) throws IOException {
        return withSni(delegate.createSocket(host, port), host.getHostAddress());
    }

    @Override
    public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort) throws IOException {
        return withSni(delegate.createSocket(address, port, localAddress, localPort), address.getHostAddress());
    }
}
