package tv.twitch.android.api;

import java.util.List;

/** Live streams (StreamModel) matching a query, with their total and the query. */
public interface ChannelsSearchListener {
    void onChannelsLoaded(List streams, int total, String query);

    void onSearchError(ApiError error);
}
