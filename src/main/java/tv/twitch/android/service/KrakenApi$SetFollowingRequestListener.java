/*
 * Result of setFollowingChannel; both callbacks echo channel, user and the requested follow flag.
 */
package tv.twitch.android.service;

public interface KrakenApi$SetFollowingRequestListener {
	public void onSuccess(String channelName, String userName, Boolean setFollow);
	public void onError(String channelName, String userName, Boolean setFollow, KrakenApi$ErrorType errorType);
}
