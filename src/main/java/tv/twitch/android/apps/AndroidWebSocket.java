/*
 * Adapts a Java-WebSocket client to the IWebSocket interface, turning its callbacks into a polled
 * queue of text messages. connect() builds a SocketClient, gives wss URIs a TLS socket whose
 * certificate is checked against the host, and blocks until the handshake ends. The client's
 * callbacks then append each complete text message, as bytes, to mPendingMessages, which peek()
 * inspects and recv() drains one message at a time. send() accepts only text and calls
 * disconnect() when sending fails. peek(), recv() and send() each return ENOTCONN unless
 * connected() is true.
 */
package tv.twitch.android.apps;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URISyntaxException;
import java.nio.channels.NotYetConnectedException;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.Map;
import java.util.Queue;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

import android.os.Build;

import org.java_websocket.WebSocket;
import org.java_websocket.client.WebSocketClient;
import org.java_websocket.drafts.Draft;
import org.java_websocket.drafts.Draft_17;
import org.java_websocket.exceptions.WebsocketNotConnectedException;
import org.java_websocket.framing.Framedata;
import org.java_websocket.handshake.ServerHandshake;

import timber.log.Timber;

import tv.twitch.CoreErrorCode;
import tv.twitch.ErrorCode;
import tv.twitch.IWebSocket;
import tv.twitch.ResultContainer;
import tv.twitch.WebSocketMessageType;

public class AndroidWebSocket implements IWebSocket {

    /**
     * Connect timeout in milliseconds (10 000), given to the client and, before API 24, to the TLS
     * socket's own connect.
     */
    private static final int WEBSOCKET_CONNECT_TIMEOUT = 10 * 1000;

    /**
     * Stays null if the constructor's string fails to parse, and connect() then returns
     * CONNECT_FAILED.
     */
    private URI mUri;
    /**
     * Replaced on each connect() and set to null by disconnect(); connected() treats null as not
     * connected.
     */
    private SocketClient mClient;
    /**
     * FIFO of whole received text messages as bytes, guarded by synchronizing on the queue itself;
     * it is emptied whenever a new SocketClient is built.
     */
    private Queue<byte[]> mPendingMessages = new LinkedList<>();

    // No-op; calling it makes sure this class is loaded.
    public static void load() {}

    /**
     * Copies the oldest queued message into buffer and reports its length; an empty queue gives
     * EWOULDBLOCK, and a message longer than bufferSize gives INVALID_BUFFER and stays queued, so
     * the caller can use peek() to learn the size and retry.
     */
    @Override
    public ErrorCode recv(ResultContainer<WebSocketMessageType> messageType, byte[] buffer, int bufferSize, ResultContainer<Integer> outResultSize) {
        if (!connected()) {
            return CoreErrorCode.TTV_EC_SOCKET_ENOTCONN;
        }

        if (mClient != null) {
            synchronized (mPendingMessages) {
                byte[] byteArray = mPendingMessages.peek();
                if (byteArray == null) {
                    return CoreErrorCode.TTV_EC_SOCKET_EWOULDBLOCK;
                }
                if (bufferSize < byteArray.length) {
                    return CoreErrorCode.TTV_EC_INVALID_BUFFER;
                }
                // Always Text, because only onMessage(String) ever adds to the queue.
                messageType.result = WebSocketMessageType.Text;
                outResultSize.result = byteArray.length;
                System.arraycopy(byteArray, 0, buffer, 0, byteArray.length);
                // Removed only after the copy, so a call that fails leaves the message for the
                // next recv().
                mPendingMessages.remove();
                return CoreErrorCode.TTV_EC_SUCCESS;
            }
        } else {
            return CoreErrorCode.TTV_EC_SOCKET_EWOULDBLOCK;
        }
    }

    /**
     * Sends the first bufferSize bytes as one text frame; after any exception it calls
     * disconnect(), so later calls see ENOTCONN once the client has been dropped.
     */
    @Override
    public ErrorCode send(WebSocketMessageType messageType, byte[] byteBuffer, int bufferSize) {
        if (!connected()) {
            return CoreErrorCode.TTV_EC_SOCKET_ENOTCONN;
        }

        // Only text messages are supported
        if (messageType != WebSocketMessageType.Text) {
            Timber.d("AndroidWebSocket only supporting text message types");
            return CoreErrorCode.TTV_EC_UNIMPLEMENTED;
        }

        // Decoded with the platform default charset, which is UTF-8 on Android, matching how
        // received messages are encoded in onMessage().
        String text = new String(Arrays.copyOfRange(byteBuffer, 0, bufferSize));
	    try {
		    Timber.d("AndroidWebSocket send: " + mUri + " " + text);
		    mClient.send(text);
		    return CoreErrorCode.TTV_EC_SUCCESS;
	    } catch (NotYetConnectedException | WebsocketNotConnectedException ignored) {
		    Timber.d("AndroidWebSocket not yet connected yet exception");
    	} catch (Exception e) {
		    Timber.d("AndroidWebSocket send exploded");
	    }
	    // Reached only after an exception; the caller gets SEND_ERROR and must connect() again.
	    disconnect();
	    return CoreErrorCode.TTV_EC_SOCKET_SEND_ERROR;
    }

    /**
     * Reports the size of the oldest queued message without removing it, so the caller can size
     * its buffer for recv(); past the connection check, outputs are reset to 0 and None first so
     * they hold defined values on every return.
     */
    @Override
    public ErrorCode peek(ResultContainer<WebSocketMessageType> messageType, ResultContainer<Integer> outResultSize) {
        if (!connected()) {
            return CoreErrorCode.TTV_EC_SOCKET_ENOTCONN;
        }

        outResultSize.result = 0;
        messageType.result = WebSocketMessageType.None;
        if (mClient != null) {
            synchronized (mPendingMessages) {
                byte[] byteArray = mPendingMessages.peek();
                if (byteArray != null) {
                    outResultSize.result = byteArray.length;
                    messageType.result = WebSocketMessageType.Text;
                    return CoreErrorCode.TTV_EC_SUCCESS;
                } else {
                    return CoreErrorCode.TTV_EC_SOCKET_EWOULDBLOCK;
                }
            }
        } else {
            return CoreErrorCode.TTV_EC_SOCKET_ENOTCONN;
        }
    }

    // constructor only parses the URI; connecting happens in connect()
    public AndroidWebSocket(String uri) {
        try {
            // A malformed string leaves mUri null; the failure is only logged here.
            mUri = new URI(uri);
        } catch (URISyntaxException e) {
            Timber.d("AndroidWebSocket Uri syntax exception for: " + uri);
        }
    }

    /**
     * Blocks until the handshake finishes or fails; returns EALREADY while a connection is open.
     */
    @Override
    public ErrorCode connect() {
        if (connected()) {
            return CoreErrorCode.TTV_EC_SOCKET_EALREADY;
        }

        if (mUri == null) {
            return CoreErrorCode.TTV_EC_SOCKET_CONNECT_FAILED;
        }

        Timber.d("AndroidWebSocket connect requested: " + mUri);


        // Any scheme containing wss gets a TLS socket; other schemes leave the client to open its
        // own plain socket.
        if (mUri.getScheme().contains("wss")) {
            // Built before the socket so setSocket() below can attach it; constructing a client
            // also empties the message queue.
            mClient = new SocketClient(mUri, new Draft_17(), null, WEBSOCKET_CONNECT_TIMEOUT);

            SSLContext sslContext = null;
            try {
                sslContext = SSLContext.getInstance("TLS");
                // Null arguments select the platform's default key managers, trust managers and
                // random source, so the server certificate is validated against the system trust
                // store.
                sslContext.init(null, null, null);
            } catch (NoSuchAlgorithmException | KeyManagementException e) {
                Timber.d("AndroidWebSocket error initializing SSLContext");
                return CoreErrorCode.TTV_EC_SOCKET_CONNECT_FAILED;
            }

            SSLSocketFactory factory = sslContext.getSocketFactory();

            try {
                // The socket must be set before connecting so the handshake runs over TLS; it checks
                // the certificate against the URI's host name, as HTTPS does.
                SSLSocket socket = (SSLSocket) factory.createSocket();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    SSLParameters parameters = socket.getSSLParameters();
                    parameters.setEndpointIdentificationAlgorithm("HTTPS");
                    socket.setSSLParameters(parameters);
                } else {
                    // Before API 24 the parameters cannot name that check: the socket is connected
                    // here (the client then skips its own connect) and its session checked instead.
                    int port = mUri.getPort() != -1 ? mUri.getPort() : WebSocket.DEFAULT_WSS_PORT;
                    socket.connect(new InetSocketAddress(mUri.getHost(), port), WEBSOCKET_CONNECT_TIMEOUT);
                    // getSession() completes the TLS handshake if it has not run yet, and the
                    // platform's default HostnameVerifier then compares the URI host with the
                    // server certificate.
                    if (!HttpsURLConnection.getDefaultHostnameVerifier().verify(mUri.getHost(), socket.getSession())) {
                        // Closed here because the rejected socket is never handed to the client.
                        socket.close();
                        Timber.d("AndroidWebSocket certificate does not match " + mUri.getHost());
                        return CoreErrorCode.TTV_EC_SOCKET_CONNECT_FAILED;
                    }
                }
                mClient.setSocket(socket);
            } catch (IOException e) {
                // Covers socket creation and, before API 24, the socket's own connect.
                Timber.d("AndroidWebSocket error creating ssl socket");
                return CoreErrorCode.TTV_EC_SOCKET_CONNECT_FAILED;
            }

        } else {
            // Plain connection: the client opens its own socket during connectBlocking().
            mClient = new SocketClient(mUri, new Draft_17(), null, WEBSOCKET_CONNECT_TIMEOUT);
        }

        try {
            // connectBlocking() waits for the handshake; false means it failed, and the client
            // stays assigned with a ready state other than OPEN.
            if (mClient.connectBlocking()) {
                Timber.d("AndroidWebSocket connected: " + mUri);
                return CoreErrorCode.TTV_EC_SUCCESS;
            }
        } catch (InterruptedException e) {
            Timber.d("AndroidWebSocket interrupted exception connecting");
        }

        return CoreErrorCode.TTV_EC_SOCKET_CONNECT_FAILED;
    }

    /**
     * Only READYSTATE.OPEN counts; CONNECTING, CLOSING and CLOSED all read as not connected.
     */
    @Override
    public boolean connected() {
        return (mClient != null && mClient.getReadyState() == WebSocket.READYSTATE.OPEN);
    }

    /**
     * Always returns SUCCESS; a client already closing or closed is left in place, and connected()
     * still reports false for it.
     */
    @Override
    public ErrorCode disconnect() {
        Timber.d("AndroidWebSocket disconnect requested: " + mUri);
        if (mClient != null &&
            mClient.getReadyState() != WebSocket.READYSTATE.CLOSING &&
            mClient.getReadyState() != WebSocket.READYSTATE.CLOSED)
        {
            // The reference is dropped right after close(), so connected() is false at once and
            // the next connect() builds a fresh client.
            mClient.close();
            mClient = null;
        }
        return CoreErrorCode.TTV_EC_SUCCESS;
    }

    /**
     * WebSocket client that queues received text messages for peek/recv
     */
    private class SocketClient extends WebSocketClient {

        /**
         * Holds the payloads of a message split over several frames; non-null only between a
         * starting frame and its FIN frame, and used only from onFragment().
         */
        private ByteArrayOutputStream mFragmentBuffer;

        public SocketClient(URI uri, Draft draft, Map<String, String> headers, int connectTimeout) {
            super(uri, draft, headers, connectTimeout);

            // Drops messages left from a previous connection, so recv() after a reconnect never
            // returns data from the old one.
            synchronized (mPendingMessages) {
                mPendingMessages.clear();
            }
        }

        /**
         * Nothing to do: connectBlocking() already reports the open state to connect().
         */
        @Override
        public void onOpen(ServerHandshake handshakedata) {
        }

        /**
         * Called by the library for whole text messages and by onFragment() for reassembled ones;
         * the text is encoded with the default charset before queuing.
         */
        @Override
        public void onMessage(String message) {
            synchronized (mPendingMessages) {
                mPendingMessages.add(message.getBytes());
            }
        }

        /**
         * A frame with any opcode other than CONTINUOUS starts a new buffer, every frame's payload
         * is appended, and the frame with FIN set passes the decoded text to onMessage(); frames
         * lacking an opcode or payload are ignored.
         */
        @Override
        public void onFragment(Framedata framedata) {
            if (framedata != null
                    && framedata.getOpcode() != null
                    && framedata.getPayloadData() != null) {
                // A new starting frame replaces any unfinished buffer, discarding a message whose
                // FIN frame never arrived.
                if (framedata.getOpcode() != Framedata.Opcode.CONTINUOUS) {
                    mFragmentBuffer = new ByteArrayOutputStream();
                }
                if (mFragmentBuffer == null) {
                    Timber.d("AndroidWebSocket received continuous frame without a starting frame, shouldn't happen");
                    return;
                }

                // Uses the whole backing array, not the buffer's position and limit. The bytes are
                // decoded once the message is whole, so a multi-byte character split across frames
                // is rebuilt.
                byte[] payload = framedata.getPayloadData().array();
                mFragmentBuffer.write(payload, 0, payload.length);

                if (framedata.isFin()) {
                    onMessage(mFragmentBuffer.toString());
                    // Reset so a CONTINUOUS frame arriving without a new starting frame is logged
                    // and dropped.
                    mFragmentBuffer = null;
                }
            }
        }

        /**
         * Nothing to clear: connected() reads the ready state the library maintains.
         */
        @Override
        public void onClose(int code, String reason, boolean remote) {
        }

        /**
         * Only logged; callers learn of failure through connected() and the codes the methods
         * return.
         */
        @Override
        public void onError(Exception ex) {
            Timber.d("AndroidWebSocket ERRORED: " + ex.getMessage());
        }
    }
}
