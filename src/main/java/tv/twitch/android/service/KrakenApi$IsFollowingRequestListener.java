package tv.twitch.android.service;

/**
 * Echoes the channel and user back together with the follow result.
 */
public interface KrakenApi$IsFollowingRequestListener {
	public void onIsFollowingSuccess(String channelId, String userId, Boolean isFollowing);
	public void onError(String channelId, String userId, KrakenApi$ErrorType error);
}
