package tv.twitch.android.service;

import com.android.volley.Response;

/**
 * Answer of a tracking hit (VideoAdsService.preloadAd): only the hit matters, the body is dropped.
 */
class PreloadResponseListener implements Response.Listener<String> {
    @Override
    public void onResponse(String response) {
    }
}
