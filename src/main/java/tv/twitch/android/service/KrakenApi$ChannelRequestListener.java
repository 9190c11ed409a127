/*
 * Result of getChannel, which VideoRequest also uses to fetch a video's channel.
 */
package tv.twitch.android.service;

import tv.twitch.android.Models.ChannelModel;

public interface KrakenApi$ChannelRequestListener {
	public void onSuccess(ChannelModel channelModel);
	public void onError(KrakenApi$ErrorType error);
}
