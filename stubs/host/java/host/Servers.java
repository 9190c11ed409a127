// Host side, not the app: starts the stand-in servers of stubs/ once per JVM, for the
// start command and the tests. Each server binds the loopback address that
// stubs/host/hosts gives its host name.
package host;

import java.io.FileInputStream;
import java.io.InputStream;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class Servers {
    private static boolean started;

    private Servers() {
    }

    /** Starts every stand-in server; later calls do nothing. */
    public static synchronized void startAll() throws Exception {
        if (started) {
            return;
        }
        started = true;
        host.web.WebServer.start();
        WebSocketPeer.startOnce();
    }

    /** TLS for the stand-in servers: the certificate build/prepare.sh made for the host names. */
    public static SSLContext sslContext() throws Exception {
        char[] password = "changeit".toCharArray();
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("host.keystore"))) {
            keys.load(in, password);
        }
        KeyManagerFactory factory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        factory.init(keys, password);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(factory.getKeyManagers(), null, null);
        return context;
    }
}
