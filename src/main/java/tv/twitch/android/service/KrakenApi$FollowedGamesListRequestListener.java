/*
 * Result of getFollowedGames: one page of games and _total, or an error kind.
 */
package tv.twitch.android.service;

import java.util.List;

public interface KrakenApi$FollowedGamesListRequestListener {
	public void onSuccess(List games, int total);
	public void onError(KrakenApi$ErrorType error);
}
