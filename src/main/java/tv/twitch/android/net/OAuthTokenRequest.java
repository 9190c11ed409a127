/*
 * Exchanges a platform token for an OAuth token by posting an empty body to the platform
 * authenticate endpoint. The token is URL-encoded into the query, and the Client-ID header comes
 * from LegacyAppBridge. The request runs asynchronously on the shared OkHttp client, and the
 * status code decides which listener callback fires.
 */
package tv.twitch.android.net;

import android.content.Context;

import java.io.IOException;
import java.net.URLEncoder;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

import timber.log.Timber;

import tv.twitch.android.apps.LegacyAppBridge;

public class OAuthTokenRequest extends RequestBase {
	static private final String TAG = "OAuthTokenRequest";

	public interface IListener {
		public void onFetchSucceeded(final String token);
		public void onFetchFailed(final ErrorType errorCode);
	}

	static public void fetch(Context context, String token, final String platform, final IListener listener) {
		OAuthTokenRequest fetcher = new OAuthTokenRequest();
		fetcher.doFetch(context, token, platform, listener);
	}

	private void doFetch(final Context context, final String token, final String platform, final IListener listener) {
		try {
			OkHttpClient httpClient = OkHttpSingleton.getInstance();
			// URL-encoding keeps special characters in the token intact; for example, "a b+c"
			// becomes "a+b%2Bc".
			Request httpRequest = new Request.Builder()
				.url("https://api.twitch.tv/api/platform/" + platform + "/authenticate?token=" + URLEncoder.encode(token, "UTF-8"))
				.method("POST", RequestBody.create(null, new byte[0]))
				.addHeader("Client-ID", LegacyAppBridge.getTwitchClientId())
				.build();

			Call httpCall = httpClient.newCall(httpRequest);
			httpCall.enqueue(new Callback() {
				@Override
				public void onFailure(final Call call, final IOException e) {
					fireFetchFailed(listener, ErrorType.UnknownError);
				}

				@Override
				public void onResponse(final Call call, final Response httpResponse) throws IOException {
					boolean succeeded = false;
					try {
						// A 200 gives the oauth_token field, or an empty string when the body or
						// field is missing. A 400 or 404 also counts as success, with an empty
						// token. A 401 or 403 gives Unauthorized. Any other code, such as 500, is
						// logged and ends in UnknownError.
						if (httpResponse.code() == 200) {
							JSONObject jsonResponse = null;
							String oauthToken = "";

							if (httpResponse.body() != null) {
								// Invalid JSON throws before succeeded is set, so the catch below
								// leads to UnknownError.
								jsonResponse = new JSONObject(httpResponse.body().string());
								oauthToken = jsonResponse.optString("oauth_token", "");
							}

							succeeded = true;
							fireFetchSucceeded(listener, oauthToken);
						}
						else if (httpResponse.code() == 400 || httpResponse.code() == 404) {
							succeeded = true;
							fireFetchSucceeded(listener, "");
						}
						else if (httpResponse.code() == 401 || httpResponse.code() == 403) {
							succeeded = true;
							// This call is not wrapped by fireFetchFailed. An exception from it
							// lands in the catch below, and because succeeded is already true, no
							// second callback follows.
							listener.onFetchFailed(ErrorType.Unauthorized);
						}
						else {
							Timber.e("Unexpected status code: " + httpResponse.code());
						}
					} catch (Exception exception) {
						Timber.e("Failed to parse response: " + exception.toString());
					}

					httpResponse.close();

					if (!succeeded) {
						fireFetchFailed(listener, ErrorType.UnknownError);
					}
				}
			});
		} catch (Exception exception) {
			fireFetchFailed(listener, ErrorType.UnknownError);
		}
	}

	protected void fireFetchSucceeded(final IListener listener, final String token) {
		try {
			listener.onFetchSucceeded(token);
		} catch (Exception exception) {
			Timber.e("fireFetchSucceeded exception: " + exception.toString());
		}
	}

	protected void fireFetchFailed(final IListener listener, final ErrorType errorCode) {
		try {
			listener.onFetchFailed(errorCode);
		} catch (Exception exception) {
			Timber.e("onFetchFailed exception: " + exception.toString());
		}
	}

	@Override
	protected String getTag() {
		return TAG;
	}
}
