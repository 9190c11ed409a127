/*
 * Turns a failed VAST request into deliverError on a new VideoAdsReceiver for the stored listener.
 * A TimeoutError maps to TimeOut, and any other VolleyError maps to UnknownError.
 */
package tv.twitch.android.service;

import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;

import tv.twitch.android.service.receivers.VideoAdsReceiver;

/**
 * A VAST request that failed goes to the listener as an error.
 */
class ReceiverErrorListener implements Response.ErrorListener {
    private final VideoAdsReceiver.Listener listener;

    ReceiverErrorListener(VideoAdsReceiver.Listener listener) {
        this.listener = listener;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        new VideoAdsReceiver(listener).deliverError(error instanceof TimeoutError ? KrakenApi$ErrorType.TimeOut : KrakenApi$ErrorType.UnknownError);
    }
}
