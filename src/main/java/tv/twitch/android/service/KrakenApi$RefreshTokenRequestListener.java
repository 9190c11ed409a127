/*
 * Result of both token calls: the whole JSON answer as a model, or an error kind.
 */
package tv.twitch.android.service;

import tv.twitch.android.Models.RefreshTokenModel;

public interface KrakenApi$RefreshTokenRequestListener {
	public void onSuccess(RefreshTokenModel refreshTokenModel);
	public void onError(KrakenApi$ErrorType error);
}
