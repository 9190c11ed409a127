/*
 * Result of getUser and getCurrentUser; every failure, 404 included, arrives as onNoUser.
 */
package tv.twitch.android.service;

import tv.twitch.android.Models.UserModel;

public interface KrakenApi$UserRequestListener {
	public void onSuccess(UserModel userModel);
	public void onNoUser();
}
