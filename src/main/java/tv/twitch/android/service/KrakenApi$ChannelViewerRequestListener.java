/*
 * Result of getChannelViewer's authenticated call: the parsed model, or an error kind.
 */
package tv.twitch.android.service;

import tv.twitch.android.Models.ChannelViewerModel;

public interface KrakenApi$ChannelViewerRequestListener {
	public void onSuccess(ChannelViewerModel channelViewerModel);
	public void onError(KrakenApi$ErrorType error);
}
