package tv.twitch.android.api;

import java.util.List;

import tv.twitch.android.Models.StreamModel;

/** A page of the live streams of followed channels, with their total. */
public interface LiveChannelsListener {
    void onLiveChannelsLoaded(List<StreamModel> streams, int total);

    void onLiveChannelsError(ApiError error);
}
