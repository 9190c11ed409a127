/*
 * Callback taking a game name and its follow state once that state changes.
 */
package tv.twitch.android.util;

public interface FollowedGameListener {
    public void onFollowingGameStateChanged(String game, FollowState isFollowing);
}
