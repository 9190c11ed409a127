package tv.twitch.android.chat;

/**
 * The app's view of a channel's chat connection (the library reports ChatChannelState).
 */
public enum ChatConnectionState {
    Disconnected,
    Connecting,
    Connected,
    Disconnecting
}
