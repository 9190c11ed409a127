/*
 * Checks the TV app's helpers and screens under Robolectric: the web page screen and its fallback
 * on a missing page, device detection from build values and UI mode, the splash screen's delayed
 * routing of links, the release log tree, and fetching and caching the device's OAuth token
 * through the local web server. The web page screen is expected to finish behind the refusal
 * dialog that assertRefused checks, yet still load its page. Build values and UI mode set through
 * Robolectric shadows stay in force for the rest of a test, so each step of the device test starts
 * from what the previous step left.
 */
package tv.twitch.android.apps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.UiModeManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Looper;
import android.util.Log;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.amazon.android.Kiwi;

import java.time.Duration;
import java.util.Collections;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowLog;

import host.Servers;
import host.natives.NativeEngine;
import host.web.WebData;
import host.web.WebServer;
import timber.log.Timber;

/** The TV app's activities and helpers, each behind the licence check. */
@RunWith(RobolectricTestRunner.class)
public class TvAppTest {
    /**
     * Passes only when the activity is finishing and the newest alert dialog shows the refusal
     * text; getLatestAlertDialog returns the most recent dialog, so a dialog shown later in the
     * test would replace it.
     */
    private static void assertRefused(Activity activity) {
        assertTrue(activity.isFinishing());
        assertEquals(Kiwi.REFUSAL, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    /** The page named in the intent loads; a missing terms page falls back to the default. */
    @Test
    public void webViewActivityLoadsTheRequestedPage() {
        Context app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(app, WebViewActivity.class).putExtra(WebViewActivity.URL_KEY, "https://www.twitch.tv/p/en/legal/terms-of-service");
        Activity activity = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        // The activity is already finishing here, yet the checks below find the page loaded with
        // JavaScript on.
        assertRefused(activity);
        // The web view must be the first child of the content frame for this lookup and cast to
        // work.
        WebView webView = (WebView) ((android.view.ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("https://www.twitch.tv/p/en/legal/terms-of-service", shadowOf(webView).getLastLoadedUrl());
        assertTrue(webView.getSettings().getJavaScriptEnabled());

        WebViewClient client = shadowOf(webView).getWebViewClient();
        // A 404 on a page other than the requested one must not trigger the fallback.
        client.onReceivedHttpError(webView, request("https://www.twitch.tv/p/about"), response(404));
        // A server error on the requested page is not treated as a missing page, so the last
        // loaded URL stays the same.
        client.onReceivedHttpError(webView, request("https://www.twitch.tv/p/en/legal/terms-of-service/"), response(500));
        assertEquals("https://www.twitch.tv/p/en/legal/terms-of-service", shadowOf(webView).getLastLoadedUrl());
        // Only a 404 for the requested page loads the default terms page: the same path without
        // the language segment and with a trailing slash.
        client.onReceivedHttpError(webView, request("https://www.twitch.tv/p/en/legal/terms-of-service/"), response(404));
        assertEquals("https://www.twitch.tv/p/legal/terms-of-service/", shadowOf(webView).getLastLoadedUrl());
        assertFalse(client.shouldOverrideUrlLoading(webView, "https://www.twitch.tv/p/legal/terms-of-service/"));
    }

    /**
     * A main-frame GET request with no headers, so each error case differs only by its URL.
     */
    private static WebResourceRequest request(String url) {
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
        };
    }

    private static WebResourceResponse response(int status) {
        return new WebResourceResponse("text/html", "utf-8", status, "Status", Collections.emptyMap(), null);
    }

    /** The device kind from manufacturer, model and UI mode, in the order Device checks them. */
    @Test
    public void deviceTellsTheKindOfDevice() {
        // Each row is manufacturer, model and expected type; the UI mode is still the default
        // here, so these rows test build values alone.
        String[][] cases = {
                {"NVIDIA", "SHIELD", "nvidia shield"}, {"Wham", "GameStick v1", "gamestick"},
                {"Amazon", "AFTM", "firetv_stick"}, {"Amazon", "AFTS", "firetv"}, {"Amazon", "AFTB", "firetv"},
                {"Amazon", "KFTT", "amazon"}, {"Google", "Pixel", "android"}};
        Context app = RuntimeEnvironment.getApplication();
        for (String[] c : cases) {
            // These shadow values persist, so after the loop the last row's values are still set.
            ShadowBuild.setManufacturer(c[0]);
            ShadowBuild.setModel(c[1]);
            assertEquals(c[2], Device.getDeviceType(app));
        }
        shadowOf((UiModeManager) app.getSystemService(Context.UI_MODE_SERVICE)).setCurrentModeType(Configuration.UI_MODE_TYPE_TELEVISION);
        assertEquals("androidtv", Device.getDeviceType(app));
        // With television mode still set, changing only the manufacturer gives that manufacturer's
        // own type, so Device checks the manufacturer before the UI mode.
        ShadowBuild.setManufacturer("Amazon");
        assertEquals("amazon", Device.getDeviceType(app));
        // This model maps to its own SupportedDevices entry rather than the generic one.
        ShadowBuild.setModel("AFTS");
        assertEquals(Device.SupportedDevices.AmazonFireTV2, Device.getCurrentDevice(app));
        assertTrue(Device.isAmazonDevice());
        // A null context gives the plain Android entry rather than an exception.
        assertEquals(Device.SupportedDevices.Android, Device.getCurrentDevice(null));
        assertEquals("android-35", Device.getDeviceSoftware());
        assertEquals("com.amazon", Device.getInstallSource(app));
    }

    /** The channel-list screen starts from its manifest entry (ManifestActivityTest starts the landing). */
    @Test
    public void tvChannelListStarts() {
        // newIntent hands the running screen a second, empty intent, and the screen must stay open
        // after it.
        Activity list = Robolectric.buildActivity(TVChannelsListForGameActivity.class).setup().newIntent(new Intent()).get();
        assertFalse(list.isFinishing());
    }

    /** On a Fire TV the splash screen waits a second, then routes links through the TV navigation. */
    @Test
    public void fireTvLinksGoThroughTheTvNavigation() {
        ShadowBuild.setManufacturer("Amazon");
        ShadowBuild.setModel("AFTS");
        // Each row is link, expected target class and expected game extra; the open link names no
        // game, so its extra is null.
        String[][] cases = {{"twitch://game/Chess", TVChannelsListForGameActivity.class.getName(), "Chess"},
                {"twitch://open", TVLandingActivity.class.getName(), null}};
        for (String[] c : cases) {
            Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse(c[0]))
                    .setClassName(RuntimeEnvironment.getApplication(), SplashScreenActivity.class.getName());
            Activity splash = Robolectric.buildActivity(SplashScreenActivity.class, link).setup().get();
            assertFalse(splash.isFinishing());
            // Advancing the paused main looper by one second runs the delayed routing.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            assertTrue(splash.isFinishing());
            // Takes the next recorded start; each pass consumes the one made by its own splash
            // screen.
            Intent started = shadowOf(splash).getNextStartedActivity();
            assertEquals(c[1], started.getComponent().getClassName());
            // The game's channel list gets the game that the link names.
            assertEquals(c[2], started.getStringExtra("game"));
        }
    }

    /** ReleaseTree writes warnings and errors once each and drops the rest. */
    @Test
    public void releaseTreeLogsWarningsAndErrorsOnce() {
        // Timber sends its calls through ReleaseTree while the tree is planted; uprootAll in
        // finally keeps it out of later tests even if a call throws.
        Timber.plant(new ReleaseTree());
        try {
            Timber.tag("T").i("info");
            Timber.tag("T").w("warning");
            Timber.tag("T").e(new IllegalStateException("boom"), "error");
        } finally {
            Timber.uprootAll();
        }
        // ShadowLog holds what reached android.util.Log under tag T; the info line never got
        // there, leaving two entries.
        java.util.List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("T");
        assertEquals(2, logs.size());
        assertEquals(Log.WARN, logs.get(0).type);
        // The error entry is the message, a newline, then the exception's stack trace text, which
        // begins with the class name and message.
        assertTrue(logs.get(1).msg.startsWith("error\njava.lang.IllegalStateException: boom"));
    }

    /**
     * Waits for the engine's recorded call that starts with the given prefix and returns that
     * whole call text.
     */
    static String awaitCall(String start) throws InterruptedException {
        return NativeEngine.awaitCall(start, () -> { });
    }

    /** The device's platform token is exchanged for an OAuth token at the web API, then kept. */
    @Test
    public void oauthTokenIsFetchedForTheDeviceAndCached() throws Exception {
        // The servers and web data are set up, and the engine's call list and the cached token are
        // cleared, so the first fetch goes to the web API and awaitCall sees only its result.
        Servers.startAll();
        WebServer.get().reload(WebData.defaultFile());
        NativeEngine.reset();
        LegacyAppBridge.clearCachedOAuthToken();
        Context app = RuntimeEnvironment.getApplication();
        String deviceId = LegacyAppBridge.getDeviceId(app);
        assertEquals(deviceId, LegacyAppBridge.getDeviceId(app));

        // A device token the web API does not know means nobody is signed in on this device.
        LegacyAppBridge.fetchOAuthToken(app, new TokenListenerProxy());
        assertEquals("token ", awaitCall("token"));
        // With no token stored, the fetch created one and kept it under device_token in the user
        // preferences.
        String generated = app.getSharedPreferences("user", Context.MODE_PRIVATE).getString("device_token", "");
        assertEquals(40, generated.length());
        assertEquals(null, LegacyAppBridge.getCachedOAuthToken());

        // A 40-character token that the web data links to a user replaces the generated one.
        app.getSharedPreferences("user", Context.MODE_PRIVATE).edit().putString("device_token", "0123456789abcdef0123456789abcdef01234567").commit();
        NativeEngine.reset();
        LegacyAppBridge.fetchOAuthToken(app, new TokenListenerProxy());
        assertEquals("token dave-token", awaitCall("token"));
        NativeEngine.reset();
        // No await is needed: after the reset the list already holds exactly one token call, so
        // the cached token is handed over at once.
        LegacyAppBridge.fetchOAuthToken(app, new TokenListenerProxy());
        assertEquals(java.util.Arrays.asList("token dave-token"), NativeEngine.calls());

        // A platform token may hold characters that mean something in a URL: it reaches the web API as it is.
        WebServer.get().data().array("devices").put(new JSONObject().put("token", "a+b/c&d=e").put("user", "dave"));
        app.getSharedPreferences("user", Context.MODE_PRIVATE).edit().putString("device_token", "a+b/c&d=e").commit();
        // Without clearing the cache, the fetch would return the earlier token without asking the
        // web API.
        LegacyAppBridge.clearCachedOAuthToken();
        NativeEngine.reset();
        LegacyAppBridge.fetchOAuthToken(app, new TokenListenerProxy());
        assertEquals("token dave-token", awaitCall("token"));

        // Without a client id the web API refuses the request.
        LegacyAppBridge.clearCachedOAuthToken();
        System.setProperty(NativeEngine.CLIENT_ID_SETTING, "");
        try {
            NativeEngine.reset();
            LegacyAppBridge.fetchOAuthToken(app, new TokenListenerProxy());
            // The refusal reaches the listener as a tokenFailed call carrying the HTTP reason
            // phrase.
            assertEquals("tokenFailed Unauthorized ", awaitCall("tokenFailed"));
        } finally {
            // Removing the setting in finally keeps it out of later tests even if the assertion
            // fails.
            System.clearProperty(NativeEngine.CLIENT_ID_SETTING);
        }
    }
}
