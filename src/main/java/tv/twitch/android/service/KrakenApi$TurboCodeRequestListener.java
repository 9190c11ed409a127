/*
 * Result of getTurboCode: the turbo string, empty when absent, or an error kind.
 */
package tv.twitch.android.service;

public interface KrakenApi$TurboCodeRequestListener {
	public void onSuccess(String turboCode);
	public void onError(KrakenApi$ErrorType error);
}
