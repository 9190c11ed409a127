package tv.twitch.android.service;

/**
 * Echoes the channel and user back together with the follow result.
 */
public interface KrakenApi$IsFollowingRequestListener {
	public void onSuccess3(String channelId, String userId, Boolean isFollowing);
	public void onError(String channedId, String userId, KrakenApi$ErrorType error);
}
