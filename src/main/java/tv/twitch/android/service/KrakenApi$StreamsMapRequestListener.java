/*
 * Result of getStreamsForChannels: live streams keyed by channel name, plus the pass-through name.
 */
package tv.twitch.android.service;

import java.util.Map;

public interface KrakenApi$StreamsMapRequestListener {
	public void onSuccess(Map streams, String offlineChannelId);
	public void onError(KrakenApi$ErrorType error);
}
