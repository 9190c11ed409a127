/*
 * Result of getProfilePanels: panel models from the JSON array answer, or an error.
 */
package tv.twitch.android.service;

import java.util.List;

public interface KrakenApi$ProfilePanelsRequestListener {
	public void onSuccess(List panels);
	public void onError(KrakenApi$ErrorType error);
}
