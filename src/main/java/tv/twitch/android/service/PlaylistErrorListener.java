/*
 * Reports a failed Volley request through onRequestError on a new VideoAdsPlaylistReceiver built
 * from the stored listener and context. A TimeoutError maps to TimeOut, and every other
 * VolleyError maps to UnknownError.
 */
package tv.twitch.android.service;

import android.content.Context;

import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;

import tv.twitch.android.service.receivers.VideoAdsPlaylistReceiver;

/**
 * An ad-rules request that failed ends the break's playlist.
 */
class PlaylistErrorListener implements Response.ErrorListener {
    private final VideoAdsPlaylistReceiver.Listener listener;
    private final Context context;

    PlaylistErrorListener(VideoAdsPlaylistReceiver.Listener listener, Context context) {
        this.listener = listener;
        this.context = context;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        new VideoAdsPlaylistReceiver(listener, context).onRequestError(error instanceof TimeoutError ? KrakenApi$ErrorType.TimeOut : KrakenApi$ErrorType.UnknownError);
    }
}
