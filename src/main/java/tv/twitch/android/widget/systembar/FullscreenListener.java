package tv.twitch.android.widget.systembar;

/** Told when the rotate button enters or leaves fullscreen. */
public interface FullscreenListener {
    void onFullscreenChanged(boolean fullscreen);
}
