package tv.twitch.android.service;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import tv.twitch.android.util.Logger;

/**
 * A tracking hit that failed is not retried.
 */
class PreloadErrorListener implements Response.ErrorListener {
    @Override
    public void onErrorResponse(VolleyError error) {
        Logger.logDebug("VAST tracking hit failed");
    }
}
