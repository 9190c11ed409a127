package tv.twitch.android.apps;

import android.app.Activity;
import android.app.Dialog;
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

import tv.twitch.android.util.TwitchAccountManager;

import tv.twitch.android.viewer.R;

public class OAuthDialog extends Dialog {

	/**
	 * OAuth redirects come back on this custom "twitch" scheme, which the WebView client checks
	 * for.
	 */
	private final String redirectUri = "twitch://www.twitch.tv";
	OAuthDialog$Listener listener;
	Activity activity;
	TwitchAccountManager accountManager;
	private boolean signupMode;

	public OAuthDialog(Activity activity, OAuthDialog$Listener listener, TwitchAccountManager accountManager, boolean signupMode) {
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
		final WebView webview = (WebView) findViewById(R.id.oauthWebView);
		WebSettings settings = webview.getSettings();
		// The authorize page needs JavaScript. Form data is not saved, so login fields are not
		// kept in the WebView.
		settings.setJavaScriptEnabled(true);
		settings.setSaveFormData(false);

		// Keep the WebView from storing the password; the setting only exists up to API 18.
		if (Build.VERSION.SDK_INT <= android.os.Build.VERSION_CODES.JELLY_BEAN_MR2) {
			settings.setSavePassword(false);
		}

		// If URL encoding fails, the raw redirect URI is used unencoded.
		String redirect = "twitch://www.twitch.tv";
		try {
			redirect = URLEncoder.encode(redirectUri, "UTF-8");
		} catch (UnsupportedEncodingException e) {
		}

		// login_type is "signup" in signup mode and "login" otherwise. The scope list is joined
		// with '+'.
		String url = String.format("https://api.twitch.tv/kraken/oauth2/authorize?response_type=code&client_id=YOUR_CLIENT_ID&redirect_uri=%s&login_type=%s&scope=user_follows_edit+chat_login+user_blocks_read+user_blocks_edit+user_push_subscriptions_edit+user_read+user_subscriptions",
			redirect,
			signupMode ? "signup" : "login"
		);
		Map<String, String> headers = new HashMap<String, String>();
		headers.put("ACCEPT", "text/html");
		webview.loadUrl(url, headers);
		// Only redirects on the "twitch" scheme are checked. All other URLs return false and load
		// in the WebView as usual.
		webview.setWebViewClient(new WebViewClient() {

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
					}
				}

				return override;
			}
		});

	}

}
