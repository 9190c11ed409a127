package tv.twitch.android.apps;

import tv.twitch.android.Models.UserModel;

public interface OAuthDialog$Listener {

		/**
		 * This is called with the signed-in user, the OAuth token and a cookie.
		 */
		public void onLoginSuccess(UserModel user, String oauth_token, String cookie);

		/**
		 * This is called when login ends without success, including when the authorize redirect
		 * reports an error.
		 */
		public void onCancel();

	}
