package tv.twitch.android.apps;

public interface OAuthDialog$Listener {

		/**
		 * This is called with the tokens and the signed-in user's profile.
		 */
		public void onAccessTokenReturned(String accessToken, String refreshToken, String displayName, String name, String logoUrl, boolean managedAccount, String showAds);

		/**
		 * This is called after onAccessTokenReturned, when the login is complete.
		 */
		public void onLoginFinished();

		/**
		 * This is called when a refresh gives a new refresh token.
		 */
		public void onRefreshTokenReturned(String refreshToken);

		/**
		 * This is called when login ends without success, including when the authorize redirect
		 * reports an error.
		 */
		public void onCancel();

	}
