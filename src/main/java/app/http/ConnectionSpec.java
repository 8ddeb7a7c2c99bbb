/*
 * Holds a TLS configuration and applies it to an SSLSocket. apply narrows the socket's enabled
 * protocol versions and can add the fallback signal suite. supportsTlsExtensions only reports the
 * flag given at construction.
 */
package app.http;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.net.ssl.SSLSocket;

/**
 * The TLS settings a connection is made with: the TLS versions it may use, and whether it sends
 * TLS extensions (SNI and ALPN).
 */
public final class ConnectionSpec {
    private final List<String> tlsVersions;
    private final boolean supportsTlsExtensions;

    public ConnectionSpec(boolean supportsTlsExtensions, String... tlsVersions) {
        this.supportsTlsExtensions = supportsTlsExtensions;
        this.tlsVersions = Arrays.asList(tlsVersions);
    }

    /**
     * Enables the spec's TLS versions that the socket supports; a fallback connection also
     * signals TLS_FALLBACK_SCSV where the socket knows it.
     */
    public void apply(SSLSocket socket, boolean isFallback) {
        List<String> enabled = new ArrayList<>(Arrays.asList(socket.getSupportedProtocols()));
        // Keeps only the versions that the socket supports and the spec lists, in the socket's
        // order. When they have none in common, the enabled list is set empty.
        enabled.retainAll(tlsVersions);
        socket.setEnabledProtocols(enabled.toArray(new String[0]));
        List<String> suites = new ArrayList<>(Arrays.asList(socket.getEnabledCipherSuites()));
        // The cipher suites are written back only on a fallback where the socket supports
        // TLS_FALLBACK_SCSV; otherwise they stay as they were.
        if (isFallback && Arrays.asList(socket.getSupportedCipherSuites()).contains("TLS_FALLBACK_SCSV")) {
            suites.add("TLS_FALLBACK_SCSV");
            socket.setEnabledCipherSuites(suites.toArray(new String[0]));
        }
    }

    public boolean supportsTlsExtensions() {
        return supportsTlsExtensions;
    }
}
