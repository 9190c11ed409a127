package tv.twitch.android.api;

import java.util.List;

/** A page of live streams (StreamModel) with their total. */
public interface ChannelListListener {
    void onChannelsLoaded(List streams, int total);

    void onError(ApiError error);
}
