package tv.twitch.android.util;

/**
 * onLogin fires after the credentials are stored.
 */
public interface TwitchAccountManager$LoginListener {
    public void onLogin();

    public void onLoginFinished();
}
