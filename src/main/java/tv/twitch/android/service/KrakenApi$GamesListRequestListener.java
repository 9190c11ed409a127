/*
 * Result of getFeaturedGames: game models unwrapped from each featured item, or an error kind.
 */
package tv.twitch.android.service;

import java.util.List;

public interface KrakenApi$GamesListRequestListener {
	public void onSuccess(List games);
	public void onError(KrakenApi$ErrorType error);
}
