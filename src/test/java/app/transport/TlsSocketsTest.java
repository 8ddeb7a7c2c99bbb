/*
 * Exercises TlsSockets.connectTls against a loopback TLS server built once for the class.
 * startServer makes a short-lived EC key with keytool, loads it as both the server key and the
 * only trust anchor, and accepts connections on a daemon thread. Each test opens a plain socket
 * with plain() and hands it to connectTls to be upgraded. stopServer closes the server, which ends
 * the accept thread, and puts back the Conscrypt provider that startServer removed.
 */
package app.transport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.Provider;
import java.security.Security;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLServerSocket;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManagerFactory;

import app.http.ConnectionSpec;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class TlsSocketsTest {
    static SSLContext context;
    static SSLServerSocket server;
    static Provider conscrypt;
    static final ConnectionSpec SPEC = new ConnectionSpec(true, "TLSv1.3", "TLSv1.2");

    /** A loopback TLS server with a self-signed key made here for 127.0.0.1, speaking only h2. */
    @BeforeClass
    public static void startServer() throws Exception {
        // Robolectric tests that ran earlier in this JVM leave Conscrypt first, and it takes itself
        // for Java 8 there (no ALPN through SSLParameters); this test uses the JDK's TLS.
        conscrypt = Security.getProvider("Conscrypt");
        Security.removeProvider("Conscrypt");
        File dir = Files.createTempDirectory("tls").toFile();
        File store = new File(dir, "key.p12");
        Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-alias", "k",
                "-keyalg", "EC", "-groupname", "secp256r1", "-dname", "CN=test", "-ext", "SAN=ip:127.0.0.1", "-validity", "2",
                "-storetype", "PKCS12", "-keystore", store.getPath(), "-storepass", "secret", "-keypass", "secret")
                .inheritIO().start();
        // A non-zero keytool exit leaves no key store, so the setup stops here rather than failing
        // later on load.
        assertEquals(0, p.waitFor());
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(store)) {
            ks.load(in, "secret".toCharArray());
        }
        // The store is needed only until it is loaded into memory, so its file and directory are
        // removed at once.
        store.delete();
        dir.delete();
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, "secret".toCharArray());
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        // Trusting the same key store makes the self-signed certificate the client's trust anchor,
        // so the handshake succeeds without any CA.
        tmf.init(ks);
        context = SSLContext.getInstance("TLS");
        context.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);

        // Port 0 takes a free port, read later through getLocalPort; the socket binds only to
        // loopback with a backlog of 5.
        server = (SSLServerSocket) context.getServerSocketFactory().createServerSocket(0, 5, InetAddress.getLoopbackAddress());
        SSLParameters params = server.getSSLParameters();
        params.setApplicationProtocols(new String[] {"h2"});
        server.setSSLParameters(params);
        Thread t = new Thread(() -> {
            while (true) {
                // Each connection is handshaken and then drained until the client closes; the 5
                // second timeout keeps a silent client from holding up the loop.
                try (SSLSocket s = (SSLSocket) server.accept()) {
                    s.setSoTimeout(5000);
                    s.startHandshake();
                    while (s.getInputStream().read() != -1) { }
                } catch (Exception e) {
                    // Errors from one connection are swallowed so the loop goes on; once the
                    // server is closed, accept fails and the thread returns.
                    if (server.isClosed()) return;
                }
            }
        });
        t.setDaemon(true);
        t.start();
    }

    @AfterClass
    public static void stopServer() throws Exception {
        server.close();
        // Restored at position 1 so later tests in this JVM see the provider order they had
        // before.
        if (conscrypt != null) Security.insertProviderAt(conscrypt, 1);
    }

    Socket plain() throws Exception {
        Socket s = new Socket(InetAddress.getLoopbackAddress(), server.getLocalPort());
        s.setSoTimeout(5000);
        return s;
    }

    @Test
    public void upgradesToTlsWithH2AndChecksTheHost() throws Exception {
        try (Socket plain = plain()) {
            SSLSocket tls = TlsSockets.connectTls(context.getSocketFactory(), null, plain, "127.0.0.1", server.getLocalPort(), SPEC);
            assertEquals("h2", tls.getApplicationProtocol());
        }
        try (Socket plain = plain()) {
            // The certificate names only the IP, so the same server reached as "localhost" must
            // fail the hostname check.
            TlsSockets.connectTls(context.getSocketFactory(), null, plain, "localhost", server.getLocalPort(), SPEC);
            fail();
        } catch (SSLPeerUnverifiedException e) {
            assertEquals("Cannot verify hostname: localhost", e.getMessage());
        }
    }

    @Test
    public void withoutTlsExtensionsNoProtocolIsAgreed() throws Exception {
        try (Socket plain = plain()) {
            // With the first ConnectionSpec argument false, no protocol is agreed and connectTls
            // throws instead of returning a socket.
            TlsSockets.connectTls(context.getSocketFactory(), null, plain, "127.0.0.1", server.getLocalPort(), new ConnectionSpec(false, "TLSv1.3"));
            fail();
        } catch (RuntimeException e) {
            assertEquals("TLS ALPN negotiation failed with protocols: null", e.getMessage());
        }
    }
}
