package tv.twitch.android.api;

import java.util.List;

/** A page of the account's followed channels with their total. */
public interface FollowedChannelsListener {
    void onFollowedChannelsLoaded(List channels, int total);

    void onFollowedChannelsError(ApiError error);
}
