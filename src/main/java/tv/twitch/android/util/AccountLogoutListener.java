/*
 * Single-method callback contract; implementers react inside onAccountLogout, which takes no
 * arguments and returns nothing.
 */
package tv.twitch.android.util;

public interface AccountLogoutListener {
    public void onAccountLogout();
}
