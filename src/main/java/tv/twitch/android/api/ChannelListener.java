package tv.twitch.android.api;

import tv.twitch.android.Models.ChannelModel;

/**
 * One channel. Screens take the error as onChannelError or as onError; the loader calls
 * onChannelError, which passes it on to onError.
 */
public interface ChannelListener {
    void onChannelLoaded(ChannelModel channel);

    default void onChannelError(ApiError error) {
        onError(error);
    }

    default void onError(ApiError error) {
    }
}
