package tv.twitch;

/**
 * Kind of a WebSocket message; None when there is no message.
 */
public enum WebSocketMessageType {
	None,
	Text
}
