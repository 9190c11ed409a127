/*
 * Result of getMobileConfig: the show_kabam_games flag, false when it is absent.
 */
package tv.twitch.android.service;

public interface KrakenApi$MobileConfigRequestListener {
	public void onSuccess(Boolean showKabamGames);
	public void onError(KrakenApi$ErrorType error);
}
