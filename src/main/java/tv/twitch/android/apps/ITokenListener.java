/*
 * Callback pair through which a token fetch reports success or failure.
 */
package tv.twitch.android.apps;

public interface ITokenListener {
	void onTokenFetchComplete(String token);
	void onTokenFetchFailed(String message, String details);
}
