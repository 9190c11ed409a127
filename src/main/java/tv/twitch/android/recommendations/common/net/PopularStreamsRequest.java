/*
 * Fetches the featured-streams list with the v3 Accept header and the client id. Unlike the other
 * requests, it reads entries from the response's "featured" array. Each entry goes to
 * TwitchStreamModel, which unwraps a nested "stream" object when one is present. Failures while
 * building, queueing or sending are reported as UnknownError.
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

public class PopularStreamsRequest extends StreamRequestBase {
    private final static String TAG = "PopularStreamsRequest";

    /**
     * Asynchronous; MixedRecommendations counts this request as one of its two completions,
     * whichever listener method is called.
     */
    private void doFetch(final Context context, int maxStreams, final IListener listener) {
        try {
            Request req = new Request.Builder()
                    .url("https://api.twitch.tv/kraken/streams/featured?limit=" + maxStreams + "&offset=0")
                    .addHeader("Accept", "application/vnd.twitchtv.v3+json")
                    .addHeader("Client-ID", LegacyAppBridge.getTwitchClientId())
                    .build();

            OkHttpSingleton.getInstance().newCall(req).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    fireFetchFailed(listener, ErrorType.UnknownError);
                }

                @Override
                public void onResponse(Call call, Response response) {
                    handleResponse(context, response, "featured", listener);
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
        new PopularStreamsRequest().doFetch(context, maxStreams, listener);
    }
}
