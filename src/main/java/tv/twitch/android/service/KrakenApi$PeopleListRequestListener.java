/*
 * Result of searchChannels: channel models, _total and the unencoded query echoed back.
 */
package tv.twitch.android.service;

import java.util.List;

public interface KrakenApi$PeopleListRequestListener {
	public void onSuccess(List streams, int total, String query);
	public void onError(KrakenApi$ErrorType error);
}
