/*
 * Exercises AndroidWebSocket as the engine uses it, through error codes rather than exceptions:
 * connect, send text, poll peek until a message is queued, then recv it into a buffer the caller
 * sizes. The echo peer sends each message back and splits longer ones into fragments. The checks
 * therefore cover joined fragments, a buffer that is too small, and calls made after disconnect.
 * It runs as plain JUnit, with no Android sandbox.
 */
package tv.twitch.android.apps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

import host.WebSocketPeer;
import tv.twitch.CoreErrorCode;
import tv.twitch.ErrorCode;
import tv.twitch.ResultContainer;
import tv.twitch.WebSocketMessageType;

/** The engine's WebSocket against the echo peer on this machine. */
public class AndroidWebSocketTest {
    /** The peer alone: this test runs outside Robolectric, whose sandboxes hold the web server. */
    @BeforeClass
    public static void startPeer() throws Exception {
        // startOnce lets several test classes in one run share a single peer.
        WebSocketPeer.startOnce();
    }

    private static ErrorCode send(AndroidWebSocket socket, String text) {
        // Bytes come out in the platform's default charset; the sizes checked below are byte
        // counts, not characters.
        byte[] bytes = text.getBytes();
        return socket.send(WebSocketMessageType.Text, bytes, bytes.length);
    }

    /** Polls peek as the engine does until a message is queued; returns its size. */
    private static int awaitMessage(AndroidWebSocket socket) throws InterruptedException {
        ResultContainer<WebSocketMessageType> type = new ResultContainer<>();
        ResultContainer<Integer> size = new ResultContainer<>();
        // Up to 200 rounds of 10 ms, about two seconds; peek leaves the message queued, so recv
        // can take it afterwards.
        for (int i = 0; i < 200; i++) {
            if (socket.peek(type, size) == CoreErrorCode.TTV_EC_SUCCESS) {
                assertEquals(WebSocketMessageType.Text, type.result);
                return size.result;
            }
            Thread.sleep(10);
        }
        throw new AssertionError("no message");
    }

    private static String recv(AndroidWebSocket socket, int bufferSize, ErrorCode expected) {
        ResultContainer<WebSocketMessageType> type = new ResultContainer<>();
        ResultContainer<Integer> size = new ResultContainer<>();
        byte[] buffer = new byte[bufferSize];
        assertEquals(expected, socket.recv(type, buffer, bufferSize, size));
        // Decodes exactly the size recv reported, not the whole buffer, whose tail is unused;
        // returns null when a failure was expected.
        return expected == CoreErrorCode.TTV_EC_SUCCESS ? new String(buffer, 0, size.result) : null;
    }

    @Test
    public void sendsAndReceivesWholeAndFragmentedMessages() throws Exception {
        AndroidWebSocket socket = new AndroidWebSocket(WebSocketPeer.uri());
        assertEquals(CoreErrorCode.TTV_EC_SUCCESS, socket.connect());
        assertTrue(socket.connected());
        // A second connect on an open socket is refused rather than reopened.
        assertEquals(CoreErrorCode.TTV_EC_SOCKET_EALREADY, socket.connect());

        assertEquals(CoreErrorCode.TTV_EC_SUCCESS, send(socket, "PING"));
        // The echoed "PING" is 4 bytes.
        assertEquals(4, awaitMessage(socket));
        assertEquals("PING", recv(socket, 64, CoreErrorCode.TTV_EC_SUCCESS));
        // Once the only message has been received, peek reports nothing waiting instead of
        // blocking.
        assertEquals(CoreErrorCode.TTV_EC_SOCKET_EWOULDBLOCK, socket.peek(new ResultContainer<>(), new ResultContainer<>()));

        // The peer sends this back in 16-byte fragments; the socket joins them into one message.
        String longMessage = "{\"type\":\"LISTEN\",\"topics\":[\"video-playback.channel\"]}";
        assertEquals(CoreErrorCode.TTV_EC_SUCCESS, send(socket, longMessage));
        // The message is all ASCII, so its length in characters equals the byte size peek reports.
        assertEquals(longMessage.length(), awaitMessage(socket));
        // Too small a buffer leaves the message queued for a retry with the peeked size.
        recv(socket, 8, CoreErrorCode.TTV_EC_INVALID_BUFFER);
        assertEquals(longMessage, recv(socket, longMessage.length(), CoreErrorCode.TTV_EC_SUCCESS));
        // A fragment may end inside a character; the joined message keeps the character whole.
        String accented = "{\"title\":\"Caf\u00e9 \u00e0 la cr\u00e8me, d\u00e9j\u00e0 vu\"}";
        assertEquals(CoreErrorCode.TTV_EC_SUCCESS, send(socket, accented));
        // The buffer is sized from peek because in UTF-8 the accented characters take two bytes
        // each, so the byte size exceeds the character count.
        assertEquals(accented, recv(socket, awaitMessage(socket), CoreErrorCode.TTV_EC_SUCCESS));

        // Only text is sent; the None type is rejected as not implemented.
        assertEquals(CoreErrorCode.TTV_EC_UNIMPLEMENTED, socket.send(WebSocketMessageType.None, new byte[1], 1));
        assertEquals(CoreErrorCode.TTV_EC_SUCCESS, socket.disconnect());
        assertFalse(socket.connected());
        // After disconnect, both send and recv report not connected.
        assertEquals(CoreErrorCode.TTV_EC_SOCKET_ENOTCONN, send(socket, "late"));
        recv(socket, 64, CoreErrorCode.TTV_EC_SOCKET_ENOTCONN);
    }

    @Test
    public void failsToConnectToABadUriOrAClosedPort() throws Exception {
        // The space makes the URI invalid, and that is reported as a failed connect rather than
        // thrown.
        assertEquals(CoreErrorCode.TTV_EC_SOCKET_CONNECT_FAILED, new AndroidWebSocket("ws://bad host/").connect());
        // Binding port 0 and then closing it yields a port that was just free, so nothing should
        // be listening there.
        java.net.ServerSocket free = new java.net.ServerSocket(0);
        int port = free.getLocalPort();
        free.close();
        AndroidWebSocket socket = new AndroidWebSocket("ws://localhost:" + port + "/");
        assertEquals(CoreErrorCode.TTV_EC_SOCKET_CONNECT_FAILED, socket.connect());
        assertFalse(socket.connected());
    }
}
