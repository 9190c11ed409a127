package tv.twitch.android.widget;

/** The control bar's layouts: over the video, alone above chat, or on the small overlay player. */
public enum SystemBarMode {
    VIDEO,
    CHAT_ONLY,
    OVERLAY
}
