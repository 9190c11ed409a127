package tv.twitch.android.util;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

/** Test helper: signs the process's AccountManager in, in the preferences of the context it holds (its first test's). */
public final class SignedIn {
    private SignedIn() {
    }

    public static AccountManager as(String name, String token, String refreshToken) {
        AccountManager account = AccountManager.getInstance(RuntimeEnvironment.getApplication());
        account.context.getSharedPreferences("user", Context.MODE_PRIVATE).edit().putString("name", name)
                .putString("authToken_v2", token).putString("refreshToken", refreshToken).commit();
        return account;
    }
}
