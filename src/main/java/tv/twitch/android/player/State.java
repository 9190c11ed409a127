package tv.twitch.android.player;

/** Where a player is: nothing loaded, loading, ready, playing, or at the end. */
public enum State {
    IDLE,
    READY,
    BUFFERING,
    PLAYING,
    ENDED
}
