/*
 * Passes the ad-rules body to a new VideoAdsPlaylistReceiver built from the stored listener and
 * context. parsePlaylist yields the list of URLs, which startPlaylist then runs.
 */
package tv.twitch.android.service;

import android.content.Context;

import com.android.volley.Response;

import java.util.List;

import tv.twitch.android.service.receivers.VideoAdsPlaylistReceiver;

/**
 * An ad-rules answer (mid-roll): its Preroll URLs are then requested in turn.
 */
class PlaylistResponseListener implements Response.Listener<String> {
    private final VideoAdsPlaylistReceiver.Listener listener;
    private final Context context;

    PlaylistResponseListener(VideoAdsPlaylistReceiver.Listener listener, Context context) {
        this.listener = listener;
        this.context = context;
    }

    @Override
    public void onResponse(String response) {
        VideoAdsPlaylistReceiver receiver = new VideoAdsPlaylistReceiver(listener, context);
        List urls = receiver.parsePlaylist(response);
        // Only a null result counts as a failure and is reported as UnknownError; an empty list
        // still goes to startPlaylist.
        if (urls == null) {
            receiver.onRequestError(KrakenApi$ErrorType.UnknownError);
        } else {
            receiver.startPlaylist(urls);
        }
    }
}
