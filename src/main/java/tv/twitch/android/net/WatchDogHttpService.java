/*
 * Sends an HTTP request and returns its status code synchronously. It enqueues the call on the
 * shared OkHttp client and blocks the caller until the response arrives or 2000 ms pass, returning
 * 0 when no code arrives.
 */
package tv.twitch.android.net;

import android.os.ConditionVariable;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import timber.log.Timber;

import tv.twitch.ResultContainer;

public class WatchDogHttpService {
	public static void load() {
		// This is a no-op that is called to force the class loader to load this file
	}

	public static int sendRequest(String url, String[] headers, String requestMethod, String requestBody) {
		// Written on OkHttp's callback thread and read after the wait; it stays 0 on failure,
		// timeout or exception.
		final ResultContainer<Integer> result = new ResultContainer<>();
		result.result = 0;

		final ConditionVariable conditionVariable = new ConditionVariable();

		try {
			final OkHttpClient httpClient = OkHttpSingleton.getInstance();
			final Request.Builder httpRequestBuilder = new Request.Builder().url(url).method(requestMethod, RequestBody.create(null, requestBody));

			if (headers != null) {
				// Each header is split at its first colon, so "Accept:text/html" gives name
				// "Accept" and value "text/html". With no colon, or a colon at position 0, the
				// whole string becomes the name and the value is empty.
				for (String header : headers) {
					String[] headerParts = new String[2];
					int delimiterIdx = header.indexOf(':');
					if (delimiterIdx > 0) { // Make sure that the header name isn't empty
						headerParts[0] = header.substring(0, delimiterIdx);
						if (delimiterIdx < header.length()) {
							headerParts[1] = header.substring(delimiterIdx + 1);
						} else {
							headerParts[1] = "";
						}
					} else {
						headerParts[0] = header;
						headerParts[1] = "";
					}

					httpRequestBuilder.addHeader(headerParts[0], headerParts[1]);
				}
			}

			httpClient.newCall(httpRequestBuilder.build()).enqueue(new Callback() {
				@Override
				public void onFailure(final Call call, final IOException e) { }

				@Override
				public void onResponse(final Call call, final Response httpResponse) {
					result.result = httpResponse.code();
					httpResponse.close();
					conditionVariable.open();
				}
			});

			// block up to 2 seconds
			conditionVariable.block(2000);
		} catch (Exception exception) {
			Timber.e("Exception: " + exception);
		}
		return result.result;
	}
}
