package tv.twitch.android.util;

import android.content.Context;

/**
 * The signed-in account as the API layer needs it: the OAuth token and the login, read from the
 * "user" preferences that TwitchAccountManager writes. The account issue joins the rest of
 * TwitchAccountManager here.
 */
public class AccountManager {
    private static volatile AccountManager instance;
    private final Context context;

    public AccountManager(Context context) {
        this.context = context;
    }

    public static AccountManager getInstance(Context context) {
        if (instance == null) {
            synchronized (AccountManager.class) {
                if (instance == null) {
                    instance = new AccountManager(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    public String getAuthToken() {
        return context.getSharedPreferences("user", Context.MODE_PRIVATE).getString("authToken_v2", "");
    }

    public String getUserName() {
        return context.getSharedPreferences("user", Context.MODE_PRIVATE).getString("name", "");
    }

    public String getRefreshToken() {
        return context.getSharedPreferences("user", Context.MODE_PRIVATE).getString("refreshToken", "");
    }

    /** Stores the tokens a refresh gave; requests read the new access token when sent. */
    public void setTokens(String authToken, String refreshToken) {
        context.getSharedPreferences("user", Context.MODE_PRIVATE).edit().putString("authToken_v2", authToken)
                .putString("refreshToken", refreshToken).commit();
    }

    public boolean isRefreshing() {
        return context.getSharedPreferences("user", Context.MODE_PRIVATE).getBoolean("is_refreshing", false);
    }

    public void setRefreshing(boolean refreshing) {
        context.getSharedPreferences("user", Context.MODE_PRIVATE).edit().putBoolean("is_refreshing", refreshing).commit();
    }
}
