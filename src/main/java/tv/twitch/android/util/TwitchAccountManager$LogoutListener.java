package tv.twitch.android.util;

/**
 * Called after the user preferences are cleared.
 */
public interface TwitchAccountManager$LogoutListener {
    public void onLogout();
}
