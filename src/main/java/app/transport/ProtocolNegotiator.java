/*
 * Runs an SSLSocket's handshake through the shared INSTANCE that get returns. When a protocol list
 * is given, it first writes the ALPN names into the socket's SSLParameters. It then returns the
 * protocol that the handshake selected.
 */
package app.transport;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSocket;

/**
 * Runs the TLS handshake, offering the ALPN protocols when given (the socket already carries the
 * host name for SNI), and answers the protocol the peer chose.
 */
final class ProtocolNegotiator {
  private static final ProtocolNegotiator INSTANCE = new ProtocolNegotiator();

  static ProtocolNegotiator get() {
    return INSTANCE;
  }

  /** A null protocol list skips the TLS extensions. Fails when no protocol was agreed. */
  String negotiate(SSLSocket sslSocket, String hostname, List protocols) throws IOException {
    if (protocols != null) {
      SSLParameters parameters = sslSocket.getSSLParameters();
      List<String> names = new ArrayList<>();
      // The name offered for each element is its toString, so the list may hold any objects whose
      // text is a protocol id.
      for (Object protocol : protocols) {
        names.add(protocol.toString());
      }
      parameters.setApplicationProtocols(names.toArray(new String[0]));
      sslSocket.setSSLParameters(parameters);
    }
    sslSocket.startHandshake();
    String negotiated = sslSocket.getApplicationProtocol();
    // A null or empty answer both count as failure and throw an unchecked RuntimeException, not
    // the declared IOException.
    if (negotiated == null || negotiated.isEmpty()) {
      throw new RuntimeException("TLS ALPN negotiation failed with protocols: " + protocols);
    }
    return negotiated;
  }
}
