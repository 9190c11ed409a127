package tv.twitch.android.player;

/** The kind of a player's result; a MediaException carries it. */
public enum MediaResult {
    Error
}
