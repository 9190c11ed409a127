package tv.twitch.android.util;

/**
 * Notified only on actual state changes, including transitions to UPDATING.
 */
public interface TwitchAccountManager$FollowingGameListener {
    public void onGameFollowingChanged(String game, TwitchAccountManager$FollowingState isFollowing);
}
