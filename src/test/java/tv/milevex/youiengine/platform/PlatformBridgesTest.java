/*
 * Exercises the engine's platform bridges against Robolectric shadows, with a live CYIActivity
 * that has been given a surface. Each test gets a freshly built activity from startEngine, and
 * stopEngine tears it down. Tests call the bridges' static or instance methods, then check either
 * the Android state the shadows expose or the calls recorded by NativeEngine. pump moves the main
 * looper one 16 ms frame. drainEngine empties the engine queue, and awaitCall waits for a recorded
 * call by its prefix while frames keep moving.
 */
package tv.milevex.youiengine.platform;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ResolveInfo;
import android.content.pm.ActivityInfo;
import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.accessibility.CaptioningManager;
import android.webkit.WebView;
import android.widget.FrameLayout;

import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;

import host.natives.NativeEngine;
import tv.milevex.youiengine.CYIActivity;
import tv.milevex.youiengine.CYIAppUtilities;
import tv.milevex.youiengine.CYIFileUtilities;

/** The platform bridges the engine calls, with the engine activity running (behind the refused licence check). */
@RunWith(RobolectricTestRunner.class)
public class PlatformBridgesTest {
    /**
     * Rebuilt for every test. A test that swaps in another activity must store its controller
     * here, so that stopEngine tears down that one.
     */
    private ActivityController<CYIActivity> controller;
    private CYIActivity activity;

    @Before
    public void startEngine() {
        NativeEngine.reset();
        // The engine's frame callback re-posts itself: frames come as the host clock moves, not
        // back to back within one idle.
        ShadowChoreographer.setPostFrameCallbackDelay(16);
        controller = Robolectric.buildActivity(CYIActivity.class).setup();
        activity = controller.get();
        // Reports a 1280x720 texture to the activity, as if its view's surface had just become
        // available. The pump then lets the first frame run.
        activity.onSurfaceTextureAvailable(new SurfaceTexture(0), 1280, 720);
        pump();
    }

    @After
    public void stopEngine() {
        // Takes the activity through pause, stop and destroy, in lifecycle order.
        controller.pause().stop().destroy();
    }

    /** Lets one frame pass on the UI thread: layout passes wait for the next frame. */
    static void pump() {
        // Matches the 16 ms frame callback delay set in startEngine, so each call lets about one
        // frame's posted work run.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(16));
    }

    /** Runs the engine queue dry, as the engine thread does between frames. */
    private void drainEngine() {
        tv.milevex.youiengine.CYITextureView.processEngineQueue(() -> { });
        // The pump afterwards gives any UI-thread work posted by the queued tasks a frame to run.
        pump();
    }

    static String awaitCall(String start) throws InterruptedException {
        // Returns the whole recorded call, prefix included, so callers strip the prefix themselves
        // or compare the full text.
        return NativeEngine.awaitCall(start, PlatformBridgesTest::pump);
    }

    @Test
    public void deviceBridgesAnswerFromTheSystem() throws Exception {
        AudioManager audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        // The bridge works in fractions of the stream maximum and truncates. For example, with a
        // 15-step maximum, 0.5 sets 7 steps, and getVolume reads that back as 7 / 15.
        int max = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        CYIAudioVolumeBridge.adjustVolume(0.5f, activity);
        assertEquals((int) (0.5f * max), audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertEquals((int) (0.5f * max) / (float) max, CYIAudioVolumeBridge.getVolume(activity), 1e-6);
        // Only the last music broadcast must reach the engine. The first one carries an unchanged
        // value (9 from 9), and the ring stream change is ignored.
        CYIAudioVolumeBridge.startObservingVolumeChanges(activity);
        activity.sendBroadcast(volumeChanged(AudioManager.STREAM_MUSIC, 9, 9));
        activity.sendBroadcast(volumeChanged(AudioManager.STREAM_RING, 6, 9)); // the ring volume: not the media's
        activity.sendBroadcast(volumeChanged(AudioManager.STREAM_MUSIC, 4, 9));
        pump();
        // Observation stops only after pump has delivered all three broadcasts, so none is cut
        // off.
        CYIAudioVolumeBridge.stopObservingVolumeChanges(activity);
        assertFalse(NativeEngine.calls().contains("volumeChanged 9"));
        assertFalse(NativeEngine.calls().contains("volumeChanged 6"));
        assertTrue(NativeEngine.calls().toString(), NativeEngine.calls().contains("volumeChanged 4"));

        // Turning captions on in the captioning shadow is all the bridge needs to report them as
        // on.
        shadowOf((CaptioningManager) activity.getSystemService(Context.CAPTIONING_SERVICE)).setEnabled(true);
        assertTrue(CYIClosedCaptionsStatusBridge._getClosedCaptionsStatus(activity));

        CYIDevicePowerManagementBridge._keepDeviceScreenOn(true, activity);
        // The keep-screen-on request lands on the window through the UI thread, hence a frame
        // before the flag is checked.
        pump();
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);

        // The bridge returns language and country as separate strings, taken from the default
        // locale set here.
        Locale.setDefault(Locale.CANADA_FRENCH);
        assertArrayEquals(new String[]{"fr", "CA"}, CYILocaleBridge.getLocale());

        // The UUID must come back the same on a second call with the same context.
        String uuid = CYIDeviceUtility._getDeviceUuid(activity);
        assertEquals(uuid, CYIDeviceUtility._getDeviceUuid(activity));
        // The advertising id arrives later as an engine call. Only its length is checked: 36
        // characters, the length of a standard UUID string.
        CYIDeviceUtility._getAdvertisingId(activity);
        assertEquals(36, awaitCall("advertisingId ").length() - "advertisingId ".length());
    }

    /** The system's volume broadcast for one stream. */
    private static Intent volumeChanged(int stream, int volume, int previous) {
        return new Intent("android.media.VOLUME_CHANGED_ACTION").putExtra("android.media.EXTRA_VOLUME_STREAM_TYPE", stream)
                .putExtra("android.media.EXTRA_VOLUME_STREAM_VALUE", volume).putExtra("android.media.EXTRA_PREV_VOLUME_STREAM_VALUE", previous);
    }

    @Test
    public void aNewerEngineActivityStaysCurrentWhenTheOlderOneIsDestroyed() {
        // The older activity is stopped, but it is destroyed only after a newer one is set up. Its
        // destruction must leave the newer one as current. controller is reassigned so that
        // stopEngine tears the newer one down.
        controller.pause().stop();
        ActivityController<CYIActivity> newer = Robolectric.buildActivity(CYIActivity.class).setup();
        controller.destroy();
        controller = newer;
        assertEquals(newer.get(), CYIActivity.getCurrentActivity());
    }

    @Test
    public void secureStorageKeepsValuesUnderItsName() {
        // setName chooses the SharedPreferences file. The direct read from engine_store shows each
        // value is kept there under its own key.
        CYISecureStorageBridge.setName("engine_store");
        CYISecureStorageBridge.storeValue("token", "abc", activity);
        assertEquals("abc", CYISecureStorageBridge.retrieveValue("token", activity));
        assertEquals("abc", activity.getSharedPreferences("engine_store", Context.MODE_PRIVATE).getString("token", null));
        CYISecureStorageBridge.removeValue("token", activity);
        // Once removed, a value reads back as null, not as an empty string.
        assertNull(CYISecureStorageBridge.retrieveValue("token", activity));
    }

    @Test
    public void callStatesReachTheEngineAfterTheFirst() throws Exception {
        TelephonyManager telephony = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
        // awaitCall returns the first call with this prefix. So the assertion also checks that
        // ringing, recorded as callState 0, is the first call state the engine hears.
        CYITelephonyInformationBridge._startCallStateListener(activity);
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_RINGING);
        assertEquals("callState 0", awaitCall("callState"));
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
        // Off-hook is expected as callState 1.
        awaitCall("callState 1");
        CYITelephonyInformationBridge._stopCallStateListener(activity);
    }

    @Test
    public void webPagesOpenInABrowserOrTheEngineWebView() throws Exception {
        // No activity resolves the view intent yet. Registering one resolve entry for that same
        // intent is what makes a browser count as available.
        assertFalse(CYIWebBridge.isBrowserAvailable(activity));
        Intent view = new Intent(Intent.ACTION_VIEW, android.net.Uri.parse("http://www.site.example"));
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(view, browser);
        assertTrue(CYIWebBridge.isBrowserAvailable(activity));
        // A URL given without a scheme is started as an http view intent.
        assertTrue(CYIWebBridge.launchWebURL("www.site.example/help", activity));
        assertEquals("http://www.site.example/help", shadowOf(activity).getNextStartedActivity().getDataString());

        FrameLayout parent = new FrameLayout(activity);
        // The URL is set before the view starts. After a frame, the bridge has added a visible
        // WebView as the parent's first child and loaded that URL.
        CYIWebViewBridge bridge = new CYIWebViewBridge(activity, parent);
        bridge._loadUrl("https://www.site.example/login");
        bridge._startWebView();
        pump();
        WebView webView = (WebView) parent.getChildAt(0);
        assertEquals(View.VISIBLE, webView.getVisibility());
        assertEquals("https://www.site.example/login", shadowOf(webView).getLastLoadedUrl());
        // The page callbacks are driven by hand through the shadow's client.
        shadowOf(webView).getWebViewClient().onPageStarted(webView, "https://www.site.example/login", null);
        shadowOf(webView).getWebViewClient().onPageFinished(webView, "https://www.site.example/login");
        shadowOf(webView).getWebViewClient().onPageFinished(webView, "https://www.site.example/login");
        // For each event the engine gets the request URL and then the event number: 0 for the page
        // start and 1 for the first finish. The repeated finish adds nothing.
        assertEquals(java.util.Arrays.asList("webView setup", "webView lastRequestUrl https://www.site.example/login", "webView event 0",
                "webView lastRequestUrl https://www.site.example/login", "webView event 1"), webCalls("webView"));
        bridge._stopWebView();
        pump();
        // Stopping takes the WebView out of its parent within a frame.
        assertEquals(0, parent.getChildCount());

        // A controller with engine handle 42 reports its view only once the engine queue has been
        // drained.
        CYIWebViewController controller = new CYIWebViewController(activity, 42L);
        pump();
        drainEngine();
        assertTrue(NativeEngine.calls().contains("webController 42 view WebView"));
        // The engine releases a controller before its queue hands the controller's view over: it hears nothing more of it.
        java.util.concurrent.CountDownLatch created = new java.util.concurrent.CountDownLatch(1);
        CYIWebViewController[] released = new CYIWebViewController[1];
        // _releaseNativePointer is private, so the test reaches it by reflection.
        java.lang.reflect.Method release = CYIWebViewController.class.getDeclaredMethod("_releaseNativePointer");
        release.setAccessible(true);
        tv.milevex.youiengine.CYITextureView.postToEngineQueue(() -> {
            try {
                created.await();
                release.invoke(released[0]);
            } catch (Exception e) {
                // A Runnable cannot throw checked exceptions, so reflection failures are rethrown
                // wrapped.
                throw new IllegalStateException(e);
            }
        });
        released[0] = new CYIWebViewController(activity, 43L);
        created.countDown();
        drainEngine();
        // Once released ahead of its queued work, controller 43 must have no recorded calls at
        // all.
        assertEquals(java.util.Collections.emptyList(), webCalls("webController 43"));
    }

    /**
     * Keeps the recorded engine calls that start with the prefix, in the order they were recorded.
     */
    private static java.util.List<String> webCalls(String prefix) {
        java.util.List<String> result = new java.util.ArrayList<>();
        for (String call : NativeEngine.calls()) {
            if (call.startsWith(prefix)) {
                result.add(call);
            }
        }
        return result;
    }

    @Test
    public void proxyViewsCarryPlatformViewsIntoTheEngine() throws Exception {
        // A proxy view with engine handle 7 appears within a frame as the first child of the
        // platform view layer, which is the main layout's first child.
        CYIAndroidProxyView proxy = new CYIAndroidProxyView(activity, 7L);
        pump();
        ViewGroup platformViews = (ViewGroup) activity.getMainLayout().getChildAt(0);
        assertEquals(proxy, platformViews.getChildAt(0));
        // The rectangle is given before any platform view exists. The container made when the view
        // is set still takes x as its translation and the width as its layout width.
        proxy._setViewRectangle(100, 50, 640, 360);
        java.lang.reflect.Method setView = CYIAndroidProxyView.class.getDeclaredMethod("_setPlatformView", View.class);
        setView.setAccessible(true);
        View content = new View(activity);
        setView.invoke(proxy, content);
        pump();
        ViewGroup container = (ViewGroup) proxy.getChildAt(0);
        assertEquals(content, container.getChildAt(0));
        assertEquals(100f, container.getTranslationX(), 0f);
        assertEquals(640, container.getLayoutParams().width);
        // A down event at (10, 10) on the proxy is forwarded to the engine as a proxyView touched
        // call.
        proxy.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 10, 10, 0));
        assertTrue(NativeEngine.calls().contains("proxyView touched"));
        // Cleanup removes the proxy from the platform view layer within a frame.
        proxy._cleanup();
        pump();
        assertEquals(0, platformViews.getChildCount());
    }

    @Test
    public void engineAssetsAreRefreshedWhenTheVersionChanges() throws Exception {
        // The engine activity's start copied the assets for this version.
        android.content.SharedPreferences preferences = activity.getSharedPreferences(CYIAppUtilities.APP_MAIN_PREFERENCES_NAME, Context.MODE_PRIVATE);
        // Setup recorded the current version code in the main preferences.
        assertEquals(CYIAppUtilities.getVersionCode(activity), preferences.getInt(CYIAppUtilities.APP_VERSION_PREFERENCE_KEY, -1));
        java.io.File stale = new java.io.File(activity.getFilesDir(), "assets/old/stale.json");
        assertTrue(stale.getParentFile().mkdirs() && stale.createNewFile());
        // With the stored version equal to the current one, the copy still reports success but
        // leaves the stale file in place.
        assertTrue(CYIAppUtilities.copyAssetsIfRequired(activity));
        assertTrue(stale.exists());
        // commit writes synchronously, so the next call reads the changed version. It then
        // recopies and removes the stale folder.
        preferences.edit().putInt(CYIAppUtilities.APP_VERSION_PREFERENCE_KEY, CYIAppUtilities.getVersionCode(activity) + 1).commit();
        assertTrue(CYIAppUtilities.copyAssetsIfRequired(activity));
        assertFalse(stale.getParentFile().exists());
    }

    @Test
    public void anAssetThatCannotBeWrittenFailsTheFolderCopy() {
        // A directory sits where clock_font.png would be written. That one failed file makes
        // copyAssetFolder report false for the whole images folder.
        java.io.File target = new java.io.File(activity.getFilesDir(), "copied");
        assertTrue(new java.io.File(target, "clock_font.png").mkdirs()); // a folder where the file goes
        assertFalse(CYIFileUtilities.copyAssetFolder(activity.getAssets(), "images", target.getPath()));
    }
}
