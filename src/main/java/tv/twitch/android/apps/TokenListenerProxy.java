/*
 * Forwards both ITokenListener callbacks, arguments unchanged, to native methods, so native code
 * can receive token results as a listener; load() does nothing but force the class to load.
 */
package tv.twitch.android.apps;

public class TokenListenerProxy implements ITokenListener {

	@Override
	public void onTokenFetchComplete(String message) {
		OnTokenFetchComplete(message);
	}

	@Override
	public void onTokenFetchFailed(String message, String details) {
		OnTokenFetchFailed(message, details);
	}

	// ITokenListener native functions
	private native void OnTokenFetchComplete(String message);
	private native void OnTokenFetchFailed(String message, String details);

	public static void load() {}

}
