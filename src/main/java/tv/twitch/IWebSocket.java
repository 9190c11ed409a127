package tv.twitch;

/**
 * A WebSocket that native code drives: it connects, sends and polls for whole messages.
 */
public interface IWebSocket {
	ErrorCode connect();
	ErrorCode disconnect();
	boolean connected();
	ErrorCode send(WebSocketMessageType messageType, byte[] buffer, int bufferSize);
	ErrorCode recv(ResultContainer<WebSocketMessageType> messageType, byte[] buffer, int bufferSize, ResultContainer<Integer> outResultSize);
	ErrorCode peek(ResultContainer<WebSocketMessageType> messageType, ResultContainer<Integer> outResultSize);
}
