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
}
