/*
 * Four-valued follow status, including UNKNOWN and an in-progress UPDATING state beside FOLLOWED
 * and NOT_FOLLOWED.
 */
package tv.twitch.android.util;

public enum FollowState {
    UNKNOWN, UPDATING, FOLLOWED, NOT_FOLLOWED;
}
