/*
 * Result of getFollowedStreams: followed streams and _total, or an error kind.
 */
package tv.twitch.android.service;

import java.util.List;

public interface KrakenApi$FollowedStreamsListRequestListener {
	public void onSuccess(List streams, int totalCount);
	public void onError(KrakenApi$ErrorType error);
}
