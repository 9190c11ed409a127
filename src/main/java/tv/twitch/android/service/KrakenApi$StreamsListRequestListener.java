/*
 * Result of getStreams and getStreamsByGame: stream models plus _total, or an error.
 */
package tv.twitch.android.service;

import java.util.List;

public interface KrakenApi$StreamsListRequestListener {
	public void onSuccess(List streams, int total);
	public void onError(KrakenApi$ErrorType error);
}
