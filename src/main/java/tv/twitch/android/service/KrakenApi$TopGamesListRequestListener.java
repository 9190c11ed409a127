/*
 * Result of getTopGames: top-game models, with _total passed as totalChannels.
 */
package tv.twitch.android.service;

import java.util.List;

public interface KrakenApi$TopGamesListRequestListener  {
	public void onSuccess(List games, int totalChannels);
	public void onError(KrakenApi$ErrorType error);
}
