/*
 * Callback pair: an ad model on success, or a KrakenApi$ErrorType on failure.
 */
package tv.twitch.android.service;

import tv.twitch.android.Models.KabamAdModel;

public interface KrakenApi$KabamAdRequestListener {
	public void onSuccess(KabamAdModel kabamAdModel);
	public void onError(KrakenApi$ErrorType error);
}
