// Host side, not the app: starts the stand-in servers of stubs/ once per JVM, for the
// start command and the tests. Each server binds the loopback address that
// stubs/host/hosts gives its host name.
package host;

import java.io.FileInputStream;
import java.io.InputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class Servers {
    private static final List<AutoCloseable> RUNNING = new ArrayList<>();
    private static Thread keeper;

    private Servers() {
    }

    /** Starts every stand-in server; later calls in the same class loader do nothing. */
    public static synchronized void startAll() throws Exception {
        if (keeper != null) {
            return;
        }
        // Robolectric loads this class again in each sandbox: the servers of an earlier sandbox
        // are stopped (their keeper thread is interrupted) before this one's start on the same
        // addresses.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getName().equals("host-servers")) {
                thread.interrupt();
                thread.join();
            }
        }
        keeper = new Thread(() -> {
            try {
                Thread.sleep(Long.MAX_VALUE);
            } catch (InterruptedException e) {
                stopAll();
            }
        }, "host-servers");
        keeper.setDaemon(true);
        keeper.start();
        TelegraphServer.start();
        host.web.WebServer.start();
        ChatServer.start();
        WebSocketPeer.startOnce();
    }

    /** Binds through the given call, waiting while other checkouts' tests hold the address. */
    public static <T> T whenFree(Callable<T> bind) throws Exception {
        for (int attempt = 0;; attempt++) {
            try {
                return bind.call();
            } catch (BindException e) {
                if (attempt == 180) {
                    throw e;
                }
                Thread.sleep(1000);
            }
        }
    }

    /** What stops a server that startAll started. */
    public static void onStop(AutoCloseable server) {
        RUNNING.add(server);
    }

    private static void stopAll() {
        for (AutoCloseable server : RUNNING) {
            try {
                server.close();
            } catch (Exception e) {
                System.err.println("host: stopping a server: " + e);
            }
        }
        RUNNING.clear();
    }

    /** A server socket on a host name's address; waits while another checkout's tests hold the port. */
    static ServerSocket bind(String host, int port) throws Exception {
        for (int attempt = 0; ; attempt++) {
            ServerSocket server = new ServerSocket();
            try {
                server.bind(new InetSocketAddress(InetAddress.getByName(host), port));
                return server;
            } catch (BindException e) {
                server.close();
                if (attempt == 600) {
                    throw e;
                }
                Thread.sleep(1000);
            }
        }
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
