/*
 * Result of getEmoticons: a regex-to-image-URL table, or onEmpty for none or failure.
 */
package tv.twitch.android.service;

import java.util.Hashtable;

public interface KrakenApi$EmoticonListRequestListener {
	public void onSuccess(Hashtable emoticons);
	public void onEmpty();
}
