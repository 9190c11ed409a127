/*
 * Result of getFeaturedStreams: unwrapped stream models in answer order, or an error kind.
 */
package tv.twitch.android.service;

import java.util.List;

public interface KrakenApi$FeaturedStreamsListRequestListener {
	public void onSuccess(List streams);
	public void onError(KrakenApi$ErrorType error);
}
