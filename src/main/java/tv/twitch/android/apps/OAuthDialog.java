package tv.twitch.android.apps;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import tv.twitch.android.Models.RefreshTokenModel;
import tv.twitch.android.Models.UserModel;
import tv.twitch.android.R;
import tv.twitch.android.service.KrakenApi;
import tv.twitch.android.service.KrakenApi$ErrorType;
import tv.twitch.android.service.KrakenApi$RefreshTokenRequestListener;
import tv.twitch.android.service.KrakenApi$UserRequestListener;
import tv.twitch.android.util.AccountManager;


public class OAuthDialog extends Dialog {

	public interface Listener {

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

	/**
	 * OAuth redirects come back on this custom "twitch" scheme, which the WebView client checks
	 * for.
	 */
	private final String redirectUri = "twitch://www.twitch.tv";
	Listener listener;
	Activity activity;
	AccountManager accountManager;
	private boolean signupMode;

	public OAuthDialog(Activity activity, Listener listener, AccountManager accountManager, boolean signupMode) {
		super(activity);
		this.activity = activity;
		this.listener = listener;
		this.accountManager = accountManager;
		this.signupMode = signupMode;
	}

	@Override
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		setContentView(R.layout.dialog_oauth);
		final WebView webView = (WebView) findViewById(R.id.oauthWebView);
		WebSettings settings = webView.getSettings();
		// The authorize page needs JavaScript. Form data is not saved, so login fields are not
		// kept in the WebView.
		settings.setJavaScriptEnabled(true);
		settings.setSaveFormData(false);

		// Keep the WebView from storing the password; the setting only exists up to API 18.
		if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN_MR2) {
			settings.setSavePassword(false);
		}

		// If URL encoding fails, the raw redirect URI is used unencoded.
		String redirect = redirectUri;
		try {
			redirect = URLEncoder.encode(redirectUri, "UTF-8");
		} catch (UnsupportedEncodingException e) {
		}

		// login_type is "signup" in signup mode and "login" otherwise. The scope list is joined
		// with '+'.
		String url = String.format("https://api.twitch.tv/kraken/oauth2/authorize?response_type=code&client_id=%s&redirect_uri=%s&login_type=%s&scope=user_follows_edit+chat_login+user_blocks_read+user_blocks_edit+user_push_subscriptions_edit+user_read+user_subscriptions",
			getContext().getString(R.string.oauth_client_id),
			redirect,
			signupMode ? "signup" : "login"
		);
		Map<String, String> headers = new HashMap<String, String>();
		headers.put("ACCEPT", "text/html");
		webView.loadUrl(url, headers);
		// Only redirects on the "twitch" scheme are checked. All other URLs return false and load
		// in the WebView as usual.
		webView.setWebViewClient(new WebViewClient() {

			@SuppressWarnings("deprecation")
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				boolean override = false;
				Uri uri = Uri.parse(url);

				if ("twitch".equals(uri.getScheme())) {
					String error = uri.getQueryParameter("error");
					String errorDescription = uri.getQueryParameter("error_description");
					// When the redirect carries an error, its description is shown as a toast, the
					// listener gets onCancel, and the dialog closes. Returning true stops the
					// WebView from trying to load the custom scheme.
					if (error != null) {
						// Display the error message to the user
						Toast.makeText(view.getContext(), errorDescription, Toast.LENGTH_LONG).show();
						override = true;
						listener.onCancel();
						dismiss();
					} else if (uri.getQueryParameter("code") != null) {
						// Success: the code is traded for tokens and the user, then the dialog closes.
						override = true;
						requestToken(activity, uri.getQueryParameter("code"), listener, accountManager);
						dismiss();
					}
				}

				return override;
			}
		});

	}

	/**
	 * Trades an authorize code for tokens (client id and secret are settings in res/values),
	 * stores the access token so the user request carries it, fetches the user and hands all of
	 * it to the listener; a failure is a cancelled login.
	 */
	public static void requestToken(final Context context, String code, final Listener listener, final AccountManager accountManager) {
		final KrakenApi api = KrakenApi.getInstance(context);
		api.requestAccessToken(code, context.getString(R.string.oauth_client_id), context.getString(R.string.oauth_client_secret),
				"twitch://www.twitch.tv", new KrakenApi$RefreshTokenRequestListener() {
			@Override
			public void onSuccess(final RefreshTokenModel tokens) {
				accountManager.setAuthToken(tokens.getAccessToken());
				api.getCurrentUser(accountManager, new KrakenApi$UserRequestListener() {
					@Override
					public void onSuccess(UserModel user) {
						listener.onAccessTokenReturned(tokens.getAccessToken(), tokens.getRefreshToken(), user.getDisplayName(),
								user.getName(), user.getLogoUrl(), false, "");
						listener.onLoginFinished();
					}

					@Override
					public void onNoUser() {
						listener.onCancel();
					}
				});
			}

			@Override
			public void onError(KrakenApi$ErrorType error) {
				listener.onCancel();
			}
		});
	}

}
