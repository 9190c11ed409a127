/*
 * Shows one web page in a full-screen WebView, taking its URL from the URL_KEY intent extra that
 * TwitchActivity.launchWebView sets. JavaScript and DOM storage are enabled. A custom client
 * replaces a 404 from a terms-of-service page with a fixed default page.
 */
package tv.twitch.android.apps;

import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.amazon.android.Kiwi;
import com.amazon.android.activity.AmazonActivity;

import timber.log.Timber;

public class WebViewActivity extends AmazonActivity {
    public static final String URL_KEY = "WebViewActivity.URL";
    private static final String DEFAULT_LEGAL_URL = "https://www.twitch.tv/p/legal/terms-of-service/";
    private WebView webView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
    	Kiwi.onCreate(this, true);

        // Each instance plants another ReleaseTree; TwitchActivity.onDestroy uproots them all.
        Timber.plant(new ReleaseTree());
        Timber.v("WebView onCreate Begin");
        super.onCreate(savedInstanceState);

        Intent launchIntent = getIntent();

        // Build our webView
        webView = new WebView(getApplicationContext());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                // The pattern accepts any path under /p/ that ends in legal/terms-of-service, with
                // an optional slash, such as /p/xx/legal/terms-of-service. Only a 404 on such a
                // page loads the default.
                if (errorResponse.getStatusCode() == 404 && request.getUrl().toString().matches("^https://www.twitch.tv/p/.*legal/terms-of-service/?$")) {
                    view.loadUrl(DEFAULT_LEGAL_URL);
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning false lets the WebView load the default page itself; other URLs keep
                // the base behaviour.
                if(url.equals(DEFAULT_LEGAL_URL)) {
                    return false;
                }

                return super.shouldOverrideUrlLoading(view, url);
            }
        });

        // Give it our requested URL
        webView.loadUrl(launchIntent.getStringExtra(URL_KEY));

        // Pass it up to android
        setContentView(webView);
    }

    @Override
    public void onBackPressed() {
        Timber.v("onBackPressed");
        super.onBackPressed();
    }
}
