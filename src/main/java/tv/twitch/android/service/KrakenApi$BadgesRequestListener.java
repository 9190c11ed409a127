/*
 * Callback for BadgesRequest: onEmpty covers both an empty badge set and every failure.
 */
package tv.twitch.android.service;

import tv.twitch.android.chat.Badges;

public interface KrakenApi$BadgesRequestListener {
	public void onSuccess(Badges badges);
	public void onEmpty();
}
