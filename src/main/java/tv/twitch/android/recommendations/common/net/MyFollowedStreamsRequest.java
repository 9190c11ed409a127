/*
 * Fetches the live streams followed by the owner of authToken, sending the token as an OAuth
 * Authorization header along with the v3 Accept header and the client id. StreamRequestBase parses
 * the response's "streams" array. A 401 or 403 response is reported as Unauthorized, and other
 * failures as UnknownError.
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

public class MyFollowedStreamsRequest extends StreamRequestBase {
    private final static String TAG = "MyFollowedStreamsReqst";

    private void doFetch(final Context context, String authToken, int maxStreams, final IListener listener) {
        try {
            // stream_type=live restricts the result to streams that are currently live, and limit
            // caps the page at maxStreams.
            Request req = new Request.Builder()
                    .url("https://api.twitch.tv/kraken/streams/followed?limit=" + maxStreams + "&offset=0&stream_type=live")
                    .addHeader("Authorization", "OAuth " + authToken)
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
     * The token is used as given; MixedRecommendations calls this only with a non-empty token.
     */
    public static void fetch(final Context context,
                             final String authToken,
                             final int maxStreams,
                             final IListener listener) {
        new MyFollowedStreamsRequest().doFetch(context, authToken, maxStreams, listener);
    }
}
