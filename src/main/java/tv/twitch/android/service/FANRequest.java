/*
 * send wraps the URL in a DownloadManager.SimpleRequest that uses this object as both the success
 * and the error callback, then queues it. Whichever Volley answer arrives is forwarded to
 * listener.onSuccess or listener.onError.
 */
package tv.twitch.android.service;

import android.content.Context;

import com.android.volley.Response;
import com.android.volley.VolleyError;

/**
 * One request to FAN (an ad opportunity or a completed ad): the answer's body does not matter,
 * only whether it arrived.
 */
public class FANRequest implements Response.Listener<String>, Response.ErrorListener {
    private final Context context;
    private final String url;
    private final FANService.FANRequestListener listener;

    public FANRequest(Context context, String url, FANService.FANRequestListener listener) {
        this.context = context;
        this.url = url;
        this.listener = listener;
    }

    public void send() {
        DownloadManager.SimpleRequest request = new DownloadManager.SimpleRequest(url, this, this);
        // Turns off Volley's cache for this request, so a repeated URL is not answered from a
        // stored response.
        request.setShouldCache(false);
        DownloadManager.getInstance(context).addRequest(request);
    }

    @Override
    public void onResponse(String response) {
        // The listener may be null; the hit is still sent and its outcome is dropped.
        if (listener != null) {
            listener.onSuccess();
        }
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        if (listener != null) {
            listener.onError(error);
        }
    }
}
