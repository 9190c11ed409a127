/*
 * Downloads an image asynchronously with the shared OkHttp client and decodes it into a Bitmap.
 * fetch creates a new instance for each call. Results reach the listener on OkHttp's callback
 * thread, and any exception a listener throws is caught and logged.
 */
package tv.twitch.android.net;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import timber.log.Timber;

public class ImageDownloader extends RequestBase {
	static private final String TAG = "ImageDownloader";

	public interface IListener {
		public void onFetchSucceeded(Bitmap image);
		public void onFetchFailed(ErrorType errorCode);
	}

	static public void fetch(String url, final IListener listener) {
		ImageDownloader downloader = new ImageDownloader();
		downloader.doFetch(url, listener);
	}

	private void doFetch(String url, final IListener listener) {
		try {
			OkHttpClient httpClient = OkHttpSingleton.getInstance();
			Request httpRequest = new Request.Builder()
				.url(url)
				.build();

			Call httpCall = httpClient.newCall(httpRequest);
			httpCall.enqueue(new Callback() {
				@Override
				public void onFailure(final Call call, final IOException e) {
					fireFetchFailed(listener, ErrorType.UnknownError);
				}

				@Override
				public void onResponse(final Call call, final Response httpResponse) {
					// A failure callback follows only when no success was reported. Non-200 codes
					// and decode exceptions both leave this false and end in UnknownError.
					boolean succeeded = false;
					try {
						if (httpResponse.code() == 200) {
							Bitmap bitmap = BitmapFactory.decodeStream(httpResponse.body().byteStream());
							succeeded = true;

							fireFetchSucceeded(listener, bitmap);
						}
					} catch (Exception exception) {
						Timber.e("Failed to parse response: " + exception.toString());
					}

					// The response is closed on every path through onResponse, before the failure
					// check.
					httpResponse.close();

					if (!succeeded) {
						fireFetchFailed(listener, ErrorType.UnknownError);
					}
				}
			});
		} catch (Exception exception) {
			// Errors while building or enqueuing the request, such as an invalid URL, are reported
			// as UnknownError.
			fireFetchFailed(listener, ErrorType.UnknownError);
		}
	}

	private void fireFetchSucceeded(IListener listener, Bitmap bitmap) {
		try {
			listener.onFetchSucceeded(bitmap);
		} catch (Exception exception) {
			Timber.e("fireFetchSucceeded exception: " + exception.toString());
		}
	}

	private void fireFetchFailed(IListener listener, final ErrorType errorCode) {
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
