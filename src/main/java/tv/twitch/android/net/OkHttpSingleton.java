/*
 * Lazily creates one OkHttpClient under a lock so that every request class shares it.
 */
package tv.twitch.android.net;

import okhttp3.OkHttpClient;

public class OkHttpSingleton {
	static private OkHttpClient sInstance = null;
	static private final Object sLock = new Object();

	static public OkHttpClient getInstance() {
		synchronized(sLock) {
			if (sInstance == null) {
				sInstance = new OkHttpClient();
			}
		}

		return sInstance;
	}
}
