/*
 * Result of searchGames: game models and the unencoded query, or an error kind.
 */
package tv.twitch.android.service;

import java.util.List;

public interface KrakenApi$SearchGamesListRequestListener {
	public void onSuccess(List games, String query);
	public void onError(KrakenApi$ErrorType error);
}
