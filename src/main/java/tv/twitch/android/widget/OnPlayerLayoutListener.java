package tv.twitch.android.widget;

/** The host of a player that follows its layout and its video's time. */
public interface OnPlayerLayoutListener {
    /** The text shown beside the small overlay player, e.g. the video's time. */
    void setOverlayMetadata(String metadata);

    void updateContentPadding();

    void onPlaybackStopped();
}
