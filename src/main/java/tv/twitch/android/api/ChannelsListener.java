package tv.twitch.android.api;

import java.util.List;

import tv.twitch.android.Models.FollowedChannelModel;

/** A page of followed channels in the asked order, with their total. */
public interface ChannelsListener {
    void onChannelsLoaded(List<FollowedChannelModel> channels, int total);

    void onChannelsError(ApiError error);
}
