package tv.twitch.android.Models;

import tv.twitch.android.fragments.PlayerMode;

/**
 * Settings chosen in the stream settings dialog: the quality, and the player mode.
 */
public class StreamSettings {
    public Playlist playlist;
    public PlayerMode mode;
}
