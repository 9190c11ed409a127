/*
 * Result of getFollowedChannels: one page of follows plus the server's _total count.
 */
package tv.twitch.android.service;

import java.util.List;

public interface KrakenApi$FollowedChannelsListRequestListener {
	public void onSuccess(List channels, int totalCount);
	public void onError(KrakenApi$ErrorType error);
}
