// Host side, not the app: the WebSocket peer the TV engine's socket (AndroidWebSocket) talks to
// on this machine. It echoes each text message; a message longer than FRAGMENT_SIZE bytes comes
// back in fragments of that size, as a server sends large messages.
package host;

import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.LockSupport;

import org.java_websocket.WebSocket;
import org.java_websocket.framing.Framedata;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

public final class WebSocketPeer extends WebSocketServer {
    public static final int FRAGMENT_SIZE = 16;
    private static WebSocketPeer running;

    private final CountDownLatch started = new CountDownLatch(1);

    private WebSocketPeer() {
        super(new InetSocketAddress("localhost", 0));
    }

    /** Starts the peer on a free port of localhost once per JVM. */
    public static synchronized void startOnce() throws InterruptedException {
        if (running == null) {
            WebSocketPeer peer = new WebSocketPeer();
            peer.start();
            peer.started.await(10, TimeUnit.SECONDS);
            running = peer;
            System.out.println("WebSocket peer at " + uri());
        }
    }

    public static String uri() {
        return "ws://localhost:" + running.getPort() + "/";
    }

    @Override
    public void onMessage(WebSocket connection, String message) {
        byte[] bytes = message.getBytes();
        if (bytes.length <= FRAGMENT_SIZE) {
            connection.send(message);
            return;
        }
        for (int offset = 0; offset < bytes.length; offset += FRAGMENT_SIZE) {
            byte[] part = Arrays.copyOfRange(bytes, offset, Math.min(bytes.length, offset + FRAGMENT_SIZE));
            connection.sendFragmentedFrame(Framedata.Opcode.TEXT, ByteBuffer.wrap(part), offset + FRAGMENT_SIZE >= bytes.length);
        }
        // The library's selector thread sets a connection back to read-only after writing its
        // queue, so a fragment queued in that moment waits for the client's next message (seen
        // once in CI); ask again until the queue is written.
        while (connection.hasBufferedData()) {
            onWriteDemand(connection);
            LockSupport.parkNanos(10_000_000L);
        }
    }

    @Override
    public void onStart() {
        started.countDown();
    }

    @Override
    public void onOpen(WebSocket connection, ClientHandshake handshake) {
    }

    @Override
    public void onClose(WebSocket connection, int code, String reason, boolean remote) {
    }

    @Override
    public void onError(WebSocket connection, Exception ex) {
        System.err.println("WebSocket peer: " + ex);
    }
}
