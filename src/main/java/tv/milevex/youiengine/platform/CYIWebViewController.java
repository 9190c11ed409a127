/*
 * Gives one native object its own WebView, named by nativePointer. The WebView is built on the UI
 * thread during construction and then passed to native with nativeNotifyViewAvailable on the
 * engine queue. Native calls the underscore methods, which post their WebView work to the UI
 * thread. The client's callbacks run on the UI thread and post their notifications back through
 * the texture view's engine queue. Each posted task checks nativePointer against 0, so after
 * _releaseNativePointer no more notifications reach native. The controller also listens to
 * activity lifecycle to pause and resume the WebView.
 */
package tv.milevex.youiengine.platform;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.MailTo;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.HttpAuthHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;


import java.util.concurrent.atomic.AtomicBoolean;

import tv.milevex.youiengine.CYIActivity;
import tv.milevex.youiengine.CYITextureView;

public class CYIWebViewController implements CYIActivity.LifecycleListener {


    private CYIActivity mActivity;

    private WebView mWebView;
    /**
     * Last URL for which a finish was reported; set and read on the UI thread.
     */
    private String mLastResponseUrl = "";

    /**
     * Handle passed back to every native call; 0 means released, and each engine-queue task checks
     * it before calling native.
     */
    private long nativePointer;

    private final CYIWebViewClient mWebViewClient = new CYIWebViewClient();

    private static final String LOG_TAG = "CYIWebView";

    /**
     * If called off the UI thread the WebView is created later by the posted runnable; underscore
     * calls posted after this one run after it in order and find mWebView set.
     */
    public CYIWebViewController(CYIActivity context, final long pointer)
    {
    	this.nativePointer = pointer;
    	mActivity = context;

        // Registered here and removed in _releaseNativePointer, so pause and resume reach this
        // WebView only while native holds it.
        mActivity.addLifecycleListener(this);

        mActivity.runOnUiThread(new Runnable() {
            public void run() {
                mWebView = new WebView(mActivity);
                mWebView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

                // runOnUiThread runs this at once because this code is already on the UI thread,
                // so over-scroll is turned off before the view goes to native.
                _setOverpullEnabled(false);

                // Hardware layer from Android M (API 23) on, software layer below it.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    mWebView.setLayerType(WebView.LAYER_TYPE_HARDWARE, null);
                } else {
                    mWebView.setLayerType(WebView.LAYER_TYPE_SOFTWARE, null);
                }

                mWebView.setWebViewClient(mWebViewClient);
                WebSettings settings = mWebView.getSettings();
                settings.setJavaScriptEnabled(true);
                settings.setJavaScriptCanOpenWindowsAutomatically(true);
                settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
                settings.setDomStorageEnabled(true);
                settings.setUseWideViewPort(true);

                // Hands the view to native on the engine thread, skipped if the pointer was
                // released first.
                mActivity.getTextureView().postToEngineQueue(new Runnable() {
                    @Override
                    public void run() {
                        if (nativePointer != 0) {
                            nativeNotifyViewAvailable(nativePointer, mWebView);
                        }
                    }
                });
            }
        });
    }

    private void _authenticate(final String username, final String password) {
        mActivity.runOnUiThread(new Runnable(){
            public void run() {
                mWebViewClient.authenticate(username, password);
            }
        });
    }

    /**
     * Reads flags cached by the client, so it can run off the UI thread without touching the
     * WebView; both are false until the first finish or error.
     */
    private boolean _canNavigateBack() {
        return mWebViewClient.canNavigateBack();
    }

    private boolean _canNavigateForward() {
        return mWebViewClient.canNavigateForward();
    }

    private void _cancelAuthentication() {
        mActivity.runOnUiThread(new Runnable(){
            public void run() {
                mWebViewClient.cancelAuthentication();
            }
        });
    }

    /**
     * Removes every cookie of the app, not only this WebView's, and deletes the disk cache too.
     */
    private void _clearCache() {
        mActivity.runOnUiThread(new Runnable() {
            public void run() {
                CookieSyncManager.createInstance(mActivity);
                CookieManager.getInstance().removeAllCookie();
                if (mWebView != null) {
                    mWebView.clearCache(true);
                }
            }
        });
    }

    private void _loadFile(final String filePath) {
        mActivity.runOnUiThread(new Runnable() {
            public void run() {
                if (mWebView != null) {
                    mWebView.loadUrl("file:///" + filePath);
                }
            }
        });
    }

    private void _loadHTML(final String html) {
        mActivity.runOnUiThread(new Runnable() {
            public void run() {
                if (mWebView != null) {
                    mWebView.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
                }
            }
        });
    }

    private void _loadUrl(final String url) {
        mActivity.runOnUiThread(new Runnable() {
            public void run() {
                if (mWebView != null) {
                    mWebView.loadUrl(url);
                }
            }
        });
    }

    private void _navigateBack() {
        mActivity.runOnUiThread(new Runnable() {
            public void run() {
                if (mWebView != null) {
                    mWebView.goBack();
                }
            }
        });
    }

    private void _navigateForward() {
        mActivity.runOnUiThread(new Runnable() {
            public void run() {
                if (mWebView != null) {
                    mWebView.goForward();
                }
            }
        });
    }

    /**
     * The pointer is zeroed on the calling thread before the UI teardown runs, so engine tasks
     * already queued see 0 and skip native; loading about:blank before destroy stops the current
     * page's activity.
     */
    private void _releaseNativePointer() {
        mActivity.removeLifecycleListener(this);
        mActivity.runOnUiThread(new Runnable() {
            public void run() {
                if (mWebView != null) {
                    if (mWebView.getParent() instanceof ViewGroup) {
                        ((ViewGroup) mWebView.getParent()).removeView(mWebView);
                    }
                    mWebView.loadUrl("about:blank");
                    mWebView.destroy();
                    mWebView = null;
                }
            }
        });
        nativePointer = 0;
    }

    /**
     * Accepted and ignored so native can call it on every platform.
     */
    public void _setDecelerationRate(float rate) {
        // There is no counterpart to this on Android
    }

    /**
     * Enabled lets the view over-scroll only when content scrolls; disabled never over-scrolls.
     */
    public void _setOverpullEnabled(final boolean enabled) {
        mActivity.runOnUiThread(new Runnable() {
            public void run() {
                if (mWebView != null) {
                    int mode = enabled ?  View.OVER_SCROLL_IF_CONTENT_SCROLLS : View.OVER_SCROLL_NEVER;
                    mWebView.setOverScrollMode(mode);
                }
            }
        });
    }

    public void _setScrollEnabled(boolean enabled) {
        // There is no counterpart to this on Android
    }


    /**
     * Each notification takes the native handle first so native can route it to the right object.
     */
    native void nativeNotifyLoadingCancelled(long pointer);

    native void nativeNotifyLoadingStarted(long pointer, String requestUrl );

    native void nativeNotifyLoadingFinished(long pointer);

    native void nativeNotifyLoadingErrorOccurred(long pointer, String error);

    native void nativeNotifyAuthRequired(long pointer, String host, String realm);

    native void nativeNotifyViewAvailable( long pointer, View view );

    private class CYIWebViewClient extends WebViewClient {

        private HttpAuthHandler authHandler = null;
        /**
         * Set when a challenge is cancelled, so that load's finish is reported as cancelled;
         * onPageStarted resets it.
         */
        private boolean bAuthenticationCancelled = false;

        /**
         * Atomic because the UI thread writes these and _canNavigateBack reads them on the native
         * caller's thread.
         */
        private AtomicBoolean mCanNavigateBack = new AtomicBoolean(false);
        private AtomicBoolean mCanNavigateForward= new AtomicBoolean(false);

        /**
         * Called on finish and on error, the points where the history can change for native.
         */
        private void updateNavigationStatus(WebView webView) {
            mCanNavigateBack.set(webView.canGoBack());
            mCanNavigateForward.set(webView.canGoForward());
        }

	    public void authenticate(String username, String password) {
	        if (authHandler != null) {
	            authHandler.proceed(username, password);
	            authHandler = null;
	        }
	    }

        public boolean canNavigateBack() { return mCanNavigateBack.get(); }
        public boolean canNavigateForward() { return mCanNavigateForward.get(); }

	    public void cancelAuthentication() {
	        if (authHandler != null) {
                bAuthenticationCancelled = true;
	            authHandler.cancel();
	            authHandler = null;
	        }
	    }

	    @Override
	    public void onPageStarted(WebView webView, final String url, Bitmap bitmap) {
	        // Clears both flags so the new load can report one finish and is not seen as
	        // cancelled.
	        mLastResponseUrl = "";
            bAuthenticationCancelled = false;
            mActivity.getTextureView().postToEngineQueue(new Runnable() {
                @Override
                public void run() {
                    if(nativePointer != 0) {
                        nativeNotifyLoadingStarted(nativePointer, url);
                    }
                }
            });
	        super.onPageStarted(webView, url, bitmap);
	    }

	    @Override
	    public void onPageFinished(WebView webView, final String url) {
            updateNavigationStatus(webView);

	        // Filters duplicate finishes for one URL; mLastResponseUrl is set here, before the
	        // finish is posted, so a second quick finish does not get past this check.
	        if(!mLastResponseUrl.equals(url)) {
                // Example: the user cancels a login for url "a"; the finish posts a cancel notice,
                // and mLastResponseUrl stays unchanged.
                if(bAuthenticationCancelled) {
                    mActivity.getTextureView().postToEngineQueue(new Runnable() {
                        @Override
                        public void run() {
                            if (nativePointer != 0) {
                                nativeNotifyLoadingCancelled(nativePointer);
                            }
                        }
                    });
                } else {
                    // Recorded only for a successful finish, so a cancelled load does not block a
                    // later finish for the same URL.
                    mLastResponseUrl = url;
                    mActivity.getTextureView().postToEngineQueue(new Runnable() {
                        @Override
                        public void run() {
                            if (nativePointer != 0) {
                                nativeNotifyLoadingFinished(nativePointer);
                            }
                        }
                    });
                }
	        }
	        super.onPageFinished(webView, url);
	    }

	    @Override
	    public void onReceivedError(WebView webView, int errorCode, final String description, final String failingUrl) {
            // Native gets only the description, not the failing URL or code.
            updateNavigationStatus(webView);
            mActivity.getTextureView().postToEngineQueue(new Runnable() {
                @Override
                public void run() {
                    if(nativePointer != 0) {
                        nativeNotifyLoadingErrorOccurred(nativePointer, description);
                    }
                }
            });

	        super.onReceivedError(webView, errorCode, description, failingUrl);
	    }

	    @Override
	    public boolean shouldOverrideUrlLoading(WebView view, String url)
	    {
	        // A mailto link opens an external mail activity and returns true; if none is installed
	        // the error is logged and false lets the WebView load the URL.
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
	    public void onReceivedHttpAuthRequest(WebView webView, final HttpAuthHandler authHandler, final String host, final String realm) {
	          // The handler is held until native answers through _authenticate or
	          // _cancelAuthentication; a later request replaces it.
	          this.authHandler = authHandler;
              mActivity.getTextureView().postToEngineQueue(new Runnable() {
                  @Override
                  public void run() {
                      if(nativePointer != 0) {
                          nativeNotifyAuthRequired(nativePointer, host, realm);
                      }
                  }
              });
	    }


	}

    /**
     * Runs on activity resume and restarts the JavaScript timers that onActivityPaused stopped.
     */
    @Override
    public void onActivityResumed(CYIActivity activity) {
        if(mWebView != null) {
            mWebView.onResume();
            mWebView.resumeTimers();
        }
    }

    @Override
    public void onActivityPaused(CYIActivity activity) {
        if(mWebView != null) {
            mWebView.onPause();
            // pauseTimers stops JavaScript timers for every WebView in the process, not just this
            // one.
            mWebView.pauseTimers();
        }
    }
}
