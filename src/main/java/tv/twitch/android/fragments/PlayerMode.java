package tv.twitch.android.fragments;

/** What the player shows. */
public enum PlayerMode {
    VIDEO_AND_CHAT,
    AUDIO_AND_CHAT,
    CHAT_ONLY,
    CHROMECAST,
    OVERLAY,
    VIDEO
}
