package tv.twitch.android.util;

/**
 * Notified only on actual state changes, including transitions to UPDATING.
 */
public interface TwitchAccountManager$FollowingChannelListener {
    public void onChannelFollowingChanged(String channel, TwitchAccountManager$FollowingState isFollowing);
}
