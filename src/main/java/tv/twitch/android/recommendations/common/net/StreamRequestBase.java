/*
 * Shared response handling for the stream requests. It turns an HTTP response into a list of
 * TwitchStreamModel and reports it through exactly one of the two listener methods. Exceptions
 * thrown by a listener are caught and logged, so they cannot escape into the HTTP callback or be
 * reported again as a failure.
 */
package tv.twitch.android.recommendations.common.net;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

import timber.log.Timber;

import tv.twitch.android.net.ErrorType;
import tv.twitch.android.net.RequestBase;
import tv.twitch.android.recommendations.common.model.TwitchStreamModel;

public abstract class StreamRequestBase extends RequestBase {
    public interface IListener {
        void onFetchFailed(ErrorType reason);

        void onFetchSucceeded(List<TwitchStreamModel> streams, int totalCount);
    }

    protected void fireFetchFailed(IListener listener, ErrorType reason) {
        try {
            listener.onFetchFailed(reason);
        } catch (Exception e) {
            Timber.e("onFetchFailed exception: " + e.toString());
        }
    }

    /**
     * Because this catches listener exceptions, a throwing onFetchSucceeded in handleResponse is
     * never followed by an extra UnknownError.
     */
    protected void fireFetchSucceeded(IListener listener, List<TwitchStreamModel> streams, int totalCount) {
        try {
            listener.onFetchSucceeded(streams, totalCount);
        } catch (Exception e) {
            Timber.e("fireFetchSucceeded exception: " + e.toString());
        }
    }

    /**
     * A 200 response with a body reports the parsed list, and a 401 or 403 reports Unauthorized.
     * Any other code, a 200 without a body, or an exception while reading or parsing the JSON
     * leaves handledResponse false, so the check at the end reports UnknownError once.
     */
    protected void handleResponse(Context context, Response response, String streamsArrayStr, final IListener listener) {
        boolean handledResponse = false;
        try {
            if (response.code() == 200) {
                if (response.body() != null) {
                    List<TwitchStreamModel> streams = new ArrayList<>();
                    final JSONObject json = new JSONObject(response.body().string());
                    // The body is read fully into a string before this close; close runs again at
                    // the end on every path.
                    response.close();

                    // A missing or non-array value under streamsArrayStr yields an empty list,
                    // which is still reported as success.
                    JSONArray streamArray = json.optJSONArray(streamsArrayStr);
                    if (streamArray != null) {
                        for (int i = 0; i < streamArray.length(); ++i) {
                            JSONObject streamJson = streamArray.optJSONObject(i);
                            if (streamJson != null) {
                                try {
                                    // A stream that fails to parse is logged and skipped, so the
                                    // list can be shorter than the array.
                                    streams.add(new TwitchStreamModel(context, streamJson));
                                } catch (Exception e) {
                                    Timber.e("Failed to parse model: " + e.toString());
                                }
                            }
                        }
                    }

                    // Falls back to the parsed count when "_total" is absent; for example, 3
                    // parsed streams with no "_total" report 3.
                    final int totalCount = json.optInt("_total", streams.size());
                    handledResponse = true;
                    fireFetchSucceeded(listener, streams, totalCount);
                }
            } else if (response.code() == 401 || response.code() == 403) {
                handledResponse = true;
                fireFetchFailed(listener, ErrorType.Unauthorized);
            }
        } catch (Exception e) {
            Timber.e("Exception processing request: " + e.toString());
        }

        response.close();
        if (!handledResponse) {
            fireFetchFailed(listener, ErrorType.UnknownError);
        }
    }
}
