package tv.twitch.android.util;

/**
 * Start and finish callbacks bracketing a turbo status query.
 */
public interface TwitchAccountManager$TurboQueryListener {
    public void onTurboQueryStarted();

    public void onTurboQueryFinished();
}
