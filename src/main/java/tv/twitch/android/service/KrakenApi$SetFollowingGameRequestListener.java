package tv.twitch.android.service;

/**
 * Reports the outcome of a follow or unfollow, echoing the arguments back.
 */
public interface KrakenApi$SetFollowingGameRequestListener {
	public void onSuccess2(String channelName, String userName, Boolean setFollow);
	public void onError(String channelName, String userName, boolean setFollow, KrakenApi$ErrorType errorType);
}
