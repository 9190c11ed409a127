/*
 * Shows a full-screen WebView over a parent layout for native code, which calls the package-level
 * underscore methods from any thread; each method posts its WebView work to the UI thread with
 * runOnUiThread. A load call creates the WebView if needed, hidden and detached. _startWebView
 * then attaches it and takes its visibility from nativeIsWebViewVisible, _showWebView and
 * _hideWebView toggle it, and _stopWebView destroys it. The client reports each page start, finish
 * and error by setting the URL with nativeSetLastRequestUrl and then posting a WebViewEvent
 * ordinal. It also holds an HTTP auth challenge until native answers through _authenticate or
 * _cancelAuthentication.
 */
package tv.milevex.youiengine.platform;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.MailTo;
import android.net.Uri;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.HttpAuthHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;


import tv.milevex.youiengine.CYIActivity;

public class CYIWebViewBridge {


	private CYIActivity mContext;
    private ViewGroup mParentLayout;
    private WebView mWebView;
    /**
     * URL of the last reported finish, used to drop repeated finishes for one URL; onPageStarted
     * clears it so each new load can report once.
     */
    private String mLastResponseUrl = "";

    private final CYIWebViewClient mWebViewClient = new CYIWebViewClient();

    private static final String LOG_TAG = "CYIWebViewBridge";

    public CYIWebViewBridge(CYIActivity context, ViewGroup parentLayout)
    {
    	Log.d("CYIWebViewBridge", "Constructing CYIWebViewBridge...");
    	mParentLayout = parentLayout;
        mContext = context;
        // Runs after both fields are set, so native code that calls back during setup finds the
        // layout and activity in place.
        nativeSetup();
    }


    private native void nativeSetup();
    private native boolean nativeIsWebViewVisible();
    private native void nativePostWebViewMessageEvent(int messageEventType);
    /**
     * Always called just before nativePostWebViewMessageEvent, so native can read the URL that
     * belongs to the event.
     */
    private native void nativeSetLastRequestUrl(String url);
    private native void nativeAuthenticationRequired(String host, String realm);

    /**
     * Sent to native as ordinal(), so the constant order is the contract: LOAD_STARTED is 0,
     * LOAD_FINISHED 1, LOAD_ERROR 2 and DISMISSED 3, and reordering changes what native receives.
     */
    enum WebViewEvent {
        LOAD_STARTED,
        LOAD_FINISHED,
        LOAD_ERROR,
        DISMISSED
    }     

    private class CYIWebViewClient extends WebViewClient {
    	/**
    	 * Pending challenge from onReceivedHttpAuthRequest; cleared after one answer, so a second
    	 * authenticate or cancel does nothing.
    	 */
    	private HttpAuthHandler authHandler = null;

	    public void authenticate(String username, String password) {
	        if (authHandler != null) {
	            authHandler.proceed(username, password);
	            authHandler = null;
	        }
	    }
	    public void cancelAuthentication() {
	        if (authHandler != null) {
	            authHandler.cancel();
	            authHandler = null;
	        }
	    }

	    @Override
	    public void onPageStarted(WebView webView, String url, Bitmap bitmap) {
	        // Cleared so this load's finish is reported even when its URL matches the previous
	        // page's.
	        mLastResponseUrl = "";
	        nativeSetLastRequestUrl(url);
	        nativePostWebViewMessageEvent(WebViewEvent.LOAD_STARTED.ordinal());
	        super.onPageStarted(webView, url, bitmap);
	    }

	    @Override
	    public void onPageFinished(WebView webView, String url) {
	        // Example: a load of url "a" gets finish, then finish again; the first sets
	        // mLastResponseUrl to "a" and posts LOAD_FINISHED, the second matches and posts
	        // nothing.
	        if(!mLastResponseUrl.equals(url)) {
	            mLastResponseUrl = url;
	            nativeSetLastRequestUrl(url);
	            nativePostWebViewMessageEvent(WebViewEvent.LOAD_FINISHED.ordinal());
	        }
	        super.onPageFinished(webView, url);
	    }

	    @Override
	    public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
	        nativeSetLastRequestUrl(failingUrl);
	        nativePostWebViewMessageEvent(WebViewEvent.LOAD_ERROR.ordinal());
	        super.onReceivedError(webView, errorCode, description, failingUrl);
	    }

	    @Override
	    public boolean shouldOverrideUrlLoading(WebView view, String url)
	    {
	        // A mailto link is handed to an external mail activity and true stops the WebView from
	        // loading it; with no such activity the error is logged and false lets the WebView
	        // handle the URL.
	        if (MailTo.isMailTo(url))
	        {
	            try
	            {
	                // Gets mailto url
	                Intent mailer = new Intent(Intent.ACTION_VIEW, Uri.parse(url));

	                // Start email activity on given url
	                view.getContext().startActivity(mailer);

	                return true;
	            }
	            // Catch activity not found exception when there is no default mail client
	            // installed on the device.
	            catch (ActivityNotFoundException e)
	            {
	                Log.e(LOG_TAG, "Failed to find an activity to open MailTo URI:" + url +  ".");
	            }
	        }

	        return false;
	    }

	    @Override
	    public void onReceivedHttpAuthRequest(WebView webView, HttpAuthHandler authHandler, String host, String realm) {
	          // Keeps the latest handler for the native answer; native gets only host and realm.
	          this.authHandler = authHandler;
	          nativeAuthenticationRequired(host, realm);
	    }

		
	}


	/**
	 * Runs on the UI thread: detaches, hides, drops the client so destroy produces no more native
	 * events, pauses, destroys, and nulls the field so the next load builds a fresh WebView.
	 */
	private void cleanupWebView()
    {
		Log.d("CYIWebViewBridge", "Cleaning up WebView...");
        if (mWebView != null)
        {
            mParentLayout.removeView(mWebView);
            mWebView.setVisibility(View.GONE);
            mWebView.setWebViewClient(null);
            mWebView.onPause();
            // pauseTimers is process-wide for all WebViews, which is why initWebView resumes
            // timers on each new instance.
            mWebView.pauseTimers();
            mWebView.destroy();
            mWebView = null;
        }
    }


	@SuppressLint("SetJavaScriptEnabled")
	private void initWebView()
    {
		Log.d("CYIWebViewBridge", "Initializing WebView...");
        // The WebView is reused for later loads until _stopWebView removes it.
        if (mWebView == null)
        {
        	Log.d("CYIWebViewBridge", "Creating WebView...");
        	mWebView = new WebView(mContext) {
                @Override
                public boolean onKeyUp(final int keyCode, final KeyEvent event) {
                    // BACK steps through history first; only on the first page does it tear the
                    // view down and tell native with DISMISSED.
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        // if the history has history events, go back
                        if (canGoBack()) {
                            goBack();
                        } else { // otherwise act like BACK is pressed
                            // Posts the cleanup rather than destroying now, so the WebView is not
                            // destroyed inside its own key callback.
                            _stopWebView();
                            nativePostWebViewMessageEvent(WebViewEvent.DISMISSED.ordinal());
                        }
                        return true;
                    }

                    return super.onKeyUp(keyCode, event);
                }

            };
            mWebView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            mWebView.onResume();
            mWebView.resumeTimers();

            WebSettings settings = mWebView.getSettings();
            settings.setJavaScriptEnabled(true);
            settings.setJavaScriptCanOpenWindowsAutomatically(true);
            settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
            settings.setDomStorageEnabled(true);
            settings.setUseWideViewPort(true);

            mWebView.setWebViewClient(mWebViewClient);
            // Starts hidden and detached; only _startWebView adds it to the layout.
            mWebView.setVisibility(View.GONE);
        }
    }

    void _loadUrl(final String url) {
    	Log.d("CYIWebViewBridge", "_loadUrl: " + url);
        mContext.runOnUiThread(new Runnable() {
            public void run() {
                initWebView();
                // initWebView runs first in the same UI runnable, so mWebView is set here.
                mWebView.loadUrl(url);
            }
        });
    }

    void _loadHtml(final String html) {
        mContext.runOnUiThread(new Runnable() {
            public void run() {
                initWebView();
                // Null base URL; the string is loaded as UTF-8 HTML.
                mWebView.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
            }
        });
    }

    /**
     * Uses mWebView with no null check, so a load call must be posted before it; runnables run in
     * posting order.
     */
    void _startWebView() {
    	Log.d("CYIWebViewBridge", "Starting WebView...");
        mContext.runOnUiThread(new Runnable() {
            public void run() {
                // Adds the view only once; repeated start calls do not re-add it or re-read the
                // native visibility.
                if (mParentLayout.indexOfChild(mWebView) < 0) {
                    mParentLayout.addView(mWebView);
                    mParentLayout.bringChildToFront(mWebView);
                    if (nativeIsWebViewVisible()) {
                        mWebView.setVisibility(View.VISIBLE);
                    } else {
                        mWebView.setVisibility(View.GONE);
                    }
                }
            }
        });
    }

    void _showWebView() {
        mContext.runOnUiThread(new Runnable() {
            public void run() {
                if (mWebView != null) {
                    mWebView.setVisibility(View.VISIBLE);
                }
            }
        });
    }

 	void _hideWebView() {
        mContext.runOnUiThread(new Runnable() {
            public void run() {
                if (mWebView != null) {
                    mWebView.setVisibility(View.GONE);
                }
                // Called on the UI thread, where a posted stop cannot null mWebView between its
                // check and its use.
                _hideKeyboard();
            }
        });
    }

    /**
     * Returns at once; mWebView stays set until the posted cleanup runs.
     */
    void _stopWebView() {
    	Log.d("CYIWebViewBridge", "Stopping WebView...");
        mContext.runOnUiThread(new Runnable() {
            public void run() {
                cleanupWebView();
            }
        });
    }

    /**
     * Answers the pending challenge on the UI thread; with none pending it does nothing.
     */
    public void _authenticate(final String username, final String password) {
        mContext.runOnUiThread(new Runnable() {
            public void run() {
                mWebViewClient.authenticate(username, password);
            }
        });
    }

    public void _cancelAuthentication() {
        mContext.runOnUiThread(new Runnable() {
            public void run() {
                mWebViewClient.cancelAuthentication();
            }
        });
    }

    /**
     * Must run on the UI thread; uses the WebView's window token, so with no WebView there is
     * nothing to hide.
     */
    private void _hideKeyboard() {
        if(mWebView != null) {
            final InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(mWebView.getWindowToken(), 0);
        }
    }

    private void _clearData() {
        mContext.runOnUiThread(new Runnable() {
            public void run() {
            	// The sync manager is created before CookieManager is used, as older Android
            	// versions need; all of the app's cookies are removed, and clearCache(true) also
            	// deletes the disk cache.
            	CookieSyncManager.createInstance(mContext);
            	CookieManager.getInstance().removeAllCookie();
                if (mWebView != null) {
                    mWebView.clearCache(true);
                }
            }
        });
    }


	
}
