/*
 * Result of isFollowingGame: true on success, false on a 404, names echoed back.
 */
package tv.twitch.android.service;

public interface KrakenApi$IsFollowingGameRequestListener {
	public void onIsFollowingGameSuccess(String gameName, String userName, Boolean isFollowing);
	public void onIsFollowingGameError(String gameName, String userName, KrakenApi$ErrorType error);
}
