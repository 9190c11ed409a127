package tv.twitch.android.widget;

/** Takes the control bar's play/pause button. */
public interface PlayPauseListener {
    void onPlayPause(boolean pause);
}
