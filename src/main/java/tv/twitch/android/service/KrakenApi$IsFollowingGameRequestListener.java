package tv.twitch.android.service;

/**
 * Echoes both identifiers back so the caller can match the answer to its query.
 */
public interface KrakenApi$IsFollowingGameRequestListener {
	public void onIsFollowingGameSuccess(String gameId, String userId, Boolean isFollowing);
	public void onIsFollowingGameError(String gameId, String userId, KrakenApi$ErrorType error);
}
