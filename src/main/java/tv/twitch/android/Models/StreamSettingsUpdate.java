/*
 * Pairs a chosen stream alternate with a player mode, which defaults to video and chat.
 */
package tv.twitch.android.Models;

import tv.twitch.android.fragments.PlayerMode;

public class StreamSettingsUpdate {
    public StreamAlternateModel alternate;
    public PlayerMode playerMode = PlayerMode.VIDEO_AND_CHAT;
}
