package tv.twitch.android.fragments;

import tv.twitch.android.Models.ChannelPlaylists;
import tv.twitch.android.api.ApiError;

/** The playlists of a stream or video, or why they could not be loaded. */
public interface StreamManifestCallback {
    void onManifestLoaded(ChannelPlaylists playlists);

    void onManifestError(ApiError error);
}
