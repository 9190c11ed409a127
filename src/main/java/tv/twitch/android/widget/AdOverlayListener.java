package tv.twitch.android.widget;

/**
 * What the player screen hears from the ad overlay: an ad break has started playing over the
 * stream, or it is over (played, failed or stopped) and the stream may go on.
 */
public interface AdOverlayListener {
    void onAdStarted();

    void onAdEnded();
}
