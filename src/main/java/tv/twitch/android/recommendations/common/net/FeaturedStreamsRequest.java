/*
 * Requests a page of live streams from the general streams endpoint, using the v5 Accept header
 * and the app's client id. StreamRequestBase then parses the "streams" array and reports to the
 * listener. A network failure, or an exception while building or queueing the request, is reported
 * as UnknownError.
 */
package tv.twitch.android.recommendations.common.net;

import android.content.Context;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

import tv.twitch.android.apps.LegacyAppBridge;
import tv.twitch.android.net.ErrorType;
import tv.twitch.android.net.OkHttpSingleton;

public class FeaturedStreamsRequest extends StreamRequestBase {
    private final static String TAG = "FeaturedStreamsRequest";

    /**
     * The call is queued and returns at once; the listener is called later from the HTTP client's
     * callback. maxStreams goes directly into the limit query parameter.
     */
    private void doFetch(final Context context, int maxStreams, final IListener listener) {
        try {
            Request req = new Request.Builder()
                    .url("https://api.twitch.tv/kraken/streams?limit=" + maxStreams + "&offset=0")
                    .addHeader("Accept", "application/vnd.twitchtv.v5+json")
                    .addHeader("Client-ID", LegacyAppBridge.getTwitchClientId())
                    .build();

            OkHttpSingleton.getInstance().newCall(req).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    fireFetchFailed(listener, ErrorType.UnknownError);
                }

                @Override
                public void onResponse(Call call, Response response) {
                    handleResponse(context, response, "streams", listener);
                }
            });
        } catch (Exception e) {
            fireFetchFailed(listener, ErrorType.UnknownError);
        }
    }

    protected String getTag() {
        return TAG;
    }

    /**
     * Each call builds a fresh instance, so fetches share no state.
     */
    public static void fetch(final Context context,
                             final int maxStreams,
                             final IListener listener) {
        new FeaturedStreamsRequest().doFetch(context, maxStreams, listener);
    }
}
