/*
 * Result of both manifest calls: the parsed master playlist, or an error from either step.
 */
package tv.twitch.android.service;

import tv.twitch.android.Models.ManifestModel;

public interface KrakenApi$ManifestRequestListener {
	public void onSuccess(ManifestModel manifestModel);
	public void onError(KrakenApi$ErrorType error);
}
