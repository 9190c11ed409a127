/*
 * Callback taking a channel name and its follow state once that state changes.
 */
package tv.twitch.android.util;

public interface FollowedChannelListener {
    public void onFollowingChannelStateChanged(String channel, FollowState isFollowing);
}
