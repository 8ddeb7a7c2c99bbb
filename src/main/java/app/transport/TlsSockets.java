/*
 * Wraps an already connected socket in TLS for the given host and port, applies the
 * ConnectionSpec, and negotiates the application protocol. Any negotiated protocol other than
 * HTTP/2 makes the call fail. The hostname is then checked against the TLS session, and the socket
 * is returned only if that check passes; otherwise SSLPeerUnverifiedException is thrown.
 */
package app.transport;

import app.http.ConnectionSpec;

import okhttp3.Protocol;
import okhttp3.internal.tls.OkHostnameVerifier;

import com.google.common.base.Preconditions;

import java.io.IOException;
import java.net.Socket;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

abstract class TlsSockets {
  /**
   * HTTP/2 is the only protocol offered and accepted.
   */
  static final List SUPPORTED_PROTOCOLS = Collections.unmodifiableList(Arrays.asList(Protocol.HTTP_2));

  /**
   * An IPv6 literal such as "[::1]" becomes "::1" for hostname verification; other names pass
   * through unchanged.
   */
  static String stripIpv6Brackets(String hostname) {
    if (hostname.startsWith("[") && hostname.endsWith("]")) {
      return hostname.substring(1, hostname.length() - 1);
    }
    return hostname;
  }

  public static SSLSocket connectTls(SSLSocketFactory sslSocketFactory, HostnameVerifier hostnameVerifier, Socket socket,
      String hostname, int port, ConnectionSpec connectionSpec) throws IOException {
    Preconditions.checkNotNull(sslSocketFactory, "sslSocketFactory");
    Preconditions.checkNotNull(socket, "socket");
    Preconditions.checkNotNull(connectionSpec, "spec");

    // The final true makes closing the TLS socket also close the underlying socket.
    SSLSocket sslSocket = (SSLSocket) sslSocketFactory.createSocket(socket, hostname, port, true);
    connectionSpec.apply(sslSocket, false);

    // The protocol list is offered only when the spec supports TLS extensions; otherwise null is
    // passed.
    String negotiatedProtocol = ProtocolNegotiator.get().negotiate(sslSocket, hostname, connectionSpec.supportsTlsExtensions() ? SUPPORTED_PROTOCOLS : null);
    // A protocol outside the supported list throws IllegalStateException naming the negotiated
    // protocol.
    Preconditions.checkState(SUPPORTED_PROTOCOLS.contains(Protocol.get(negotiatedProtocol)), "Only " + SUPPORTED_PROTOCOLS + " are supported, but negotiated protocol is %s", negotiatedProtocol);

    // A null verifier falls back to OkHostnameVerifier.INSTANCE.
    HostnameVerifier verifier = hostnameVerifier == null ? OkHostnameVerifier.INSTANCE : hostnameVerifier;
    String strippedHostname = stripIpv6Brackets(hostname);
    // Verification uses the bracket-free name, while the error message reports the hostname as
    // given.
    if (verifier.verify(strippedHostname, sslSocket.getSession())) {
      return sslSocket;
    }
    throw new SSLPeerUnverifiedException("Cannot verify hostname: " + hostname);
  }
}
