/*
 * Result of getChannelPrivateMeta: the whole JSON answer as a model, or a KrakenApi$ErrorType.
 */
package tv.twitch.android.service;

import tv.twitch.android.Models.ChannelPrivateMetaModel;

public interface KrakenApi$ChannelPrivateMetaRequestListener {
	public void onSuccess(ChannelPrivateMetaModel channelPrivateMetaModel);
	public void onError(KrakenApi$ErrorType error);
}
