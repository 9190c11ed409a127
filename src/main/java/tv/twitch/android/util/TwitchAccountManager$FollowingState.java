package tv.twitch.android.util;

/**
 * UPDATING marks an in-flight request; follow and unfollow refuse to act in that state.
 */
public enum TwitchAccountManager$FollowingState {
    UNKNOWN, UPDATING, FOLLOWED, NOT_FOLLOWED;
}
