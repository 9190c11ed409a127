package tv.twitch.android.util;

import android.content.Context;

/**
 * The follow state of the profile on screen: while a profile is shown full size its channel's
 * state is queried again, so its follow button shows the server's answer. It sends no follow.
 */
public class FollowManager {
    private static volatile FollowManager instance;
    private final AccountManager accountManager;

    private FollowManager(AccountManager accountManager) {
        this.accountManager = accountManager;
    }

    public static FollowManager getInstance(Context context, AccountManager accountManager) {
        if (instance == null) {
            synchronized (FollowManager.class) {
                if (instance == null) {
                    instance = new FollowManager(accountManager);
                }
            }
        }
        return instance;
    }

    public void setFollowing(String userName, boolean shown) {
        if (shown) {
            accountManager.requestChannelFollowState(userName);
        }
    }
}
