/*
 * Turns a failed Volley request for a Kabam ad into a call to the listener's onError, keeping
 * timeouts apart from all other failures.
 */
package tv.twitch.android.util;

import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;

import tv.twitch.android.service.KrakenApi$ErrorType;
import tv.twitch.android.service.KrakenApi$KabamAdRequestListener;

/**
 * A failed Kabam ad request goes to the listener as an error.
 */
class KabamAdErrorHandler implements Response.ErrorListener {
    private final KrakenApi$KabamAdRequestListener listener;

    KabamAdErrorHandler(KrakenApi$KabamAdRequestListener listener) {
        this.listener = listener;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // A TimeoutError maps to TimeOut, and any other VolleyError, such as a network or server
        // error, maps to UnknownError.
        listener.onError(error instanceof TimeoutError ? KrakenApi$ErrorType.TimeOut : KrakenApi$ErrorType.UnknownError);
    }
}
