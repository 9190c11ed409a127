/*
 * Result of searchStreams: stream models, _total and the query as it was passed in.
 */
package tv.twitch.android.service;

import java.util.List;

public interface KrakenApi$SearchStreamsListRequestListener {
	public void onSuccess(List results, int total, String query);
	public void onError(KrakenApi$ErrorType error);
}
