/*
 * Result of getChatProperties; any failure arrives as onNoProperties, with no error kind.
 */
package tv.twitch.android.service;

import tv.twitch.android.Models.ChatPropertiesModel;

public interface KrakenApi$ChatPropertiesRequestListener {
	public void onSuccess(ChatPropertiesModel chatPropertiesModel);
	public void onNoProperties();
}
