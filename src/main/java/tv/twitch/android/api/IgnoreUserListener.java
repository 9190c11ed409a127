package tv.twitch.android.api;

/** Outcome of adding a user to, or removing one from, the account's ignore list. */
public interface IgnoreUserListener {
    void onIgnoreUserSuccess(String user, boolean ignored);

    void onIgnoreUserError(ApiError error, boolean ignored);
}
