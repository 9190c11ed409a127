package tv.twitch.android.util;

/**
 * onAccountLogin fires after the credentials are stored; onAccountLoginError when a login ends
 * without them.
 */
public interface AccountLoginListener {
    public void onAccountLogin();

    public default void onLoginFinished() {
    }

    public void onAccountLoginError();
}
