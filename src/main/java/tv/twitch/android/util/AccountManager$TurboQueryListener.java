package tv.twitch.android.util;

/**
 * Start and finish callbacks bracketing a turbo status query.
 */
public interface AccountManager$TurboQueryListener {
    public void onTurboQueryStarted();

    public void onTurboQueryFinished();
}
