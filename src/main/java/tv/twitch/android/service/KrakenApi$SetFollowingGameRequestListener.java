/*
 * Result of setFollowingGame; both callbacks echo game, user and the requested follow flag.
 */
package tv.twitch.android.service;

public interface KrakenApi$SetFollowingGameRequestListener {
	public void onSetFollowingGameSuccess(String gameName, String userName, Boolean setFollow);
	public void onError(String gameName, String userName, boolean setFollow, KrakenApi$ErrorType errorType);
}
