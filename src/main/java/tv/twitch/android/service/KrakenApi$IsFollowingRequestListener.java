/*
 * Result of isFollowingChannel: true on success, false on a 404, both names echoed.
 */
package tv.twitch.android.service;

public interface KrakenApi$IsFollowingRequestListener {
	public void onIsFollowingSuccess(String channelName, String userName, Boolean isFollowing);
	public void onError(String channelName, String userName, KrakenApi$ErrorType error);
}
