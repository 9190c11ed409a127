/*
 * Starts TwitchActivity through a Robolectric controller and checks which lifecycle, surface, key,
 * text, back, link, video and saved-state events reach the engine, using the call list that
 * NativeEngine records. setUp clears that list and sets a 16 ms frame callback delay, and pump
 * advances the main looper by the same 16 ms, so one pump covers one frame. start stores the
 * controller for tearDown and gives every activity the same surface. The last test destroys its
 * activity and starts a new one from the bundle it saved.
 */
package tv.twitch.android.apps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.SurfaceTexture;
import android.os.Bundle;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;

import com.amazon.android.Kiwi;

import java.time.Duration;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLog;

import host.natives.NativeEngine;
import tv.milevex.youiengine.CYITextureView;

/**
 * The TV app starts from its launcher entry, the licence check refuses it, and the engine
 * activity with its stand-in engine is then driven directly: surface, input, back, links, state.
 */
@RunWith(RobolectricTestRunner.class)
public class TwitchActivityTest {
    /**
     * Every test must call start, since tearDown shuts down whatever controller this field holds.
     */
    private ActivityController<TwitchActivity> controller;

    @Before
    public void setUp() {
        NativeEngine.reset();
        // The engine's frame callback re-posts itself: frames come as the host clock moves.
        ShadowChoreographer.setPostFrameCallbackDelay(16);
    }

    @After
    public void tearDown() {
        // Runs the rest of the lifecycle so the engine gets its stop and destroy calls and no
        // activity carries into the next test.
        controller.pause().stop().destroy();
    }

    /**
     * Advances the paused main looper by one 16 ms frame, matching the frame callback delay set in
     * setUp.
     */
    private static void pump() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
    }

    /** Runs the engine queue dry, as the engine thread does between frames. */
    private static void drainEngine() {
        CYITextureView.processEngineQueue(() -> { });
        pump();
    }

    /**
     * Builds and sets up the activity, passing the saved bundle when one is given, then hands it a
     * 1920x1080 surface texture and runs one frame.
     */
    private TwitchActivity start(Intent intent, Bundle state) {
        controller = Robolectric.buildActivity(TwitchActivity.class, intent);
        if (state == null) {
            controller.setup();
        } else {
            controller.setup(state);
        }
        TwitchActivity activity = controller.get();
        activity.onSurfaceTextureAvailable(new SurfaceTexture(0), 1920, 1080);
        pump();
        return activity;
    }

    @Test
    public void launcherStartIsRefusedAndTheEngineComesUp() {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LEANBACK_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launch, 0);
        assertEquals(TwitchActivity.class.getName(), found.get(0).activityInfo.name);
        // The resolved package and class are copied into the intent, so the activity starts just
        // as a TV launcher would start it.
        TwitchActivity activity = start(launch.setClassName(found.get(0).activityInfo.packageName, found.get(0).activityInfo.name), null);

        // Refusal finishes the activity, but the engine calls below show it was still created,
        // started and resumed first.
        assertTrue(activity.isFinishing());
        assertEquals(Kiwi.REFUSAL, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // The manifest gives the engine its library and the configuration changes it handles.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("CYIActivity")) {
            // Any CYIActivity log about a missing setting or library fails the test, with that log
            // message as the failure text.
            assertFalse(item.msg, item.msg.contains("not configured") || item.msg.contains("not found"));
        }
        List<String> calls = NativeEngine.calls();
        assertTrue(calls.toString(), calls.containsAll(java.util.Arrays.asList("app onCreate state=null", "onStart", "onResume", "app bootCompleted")));
        // The engine's surface was created before the app reported boot completed.
        assertTrue(calls.indexOf("surfaceCreated 160.0x160.0") < calls.indexOf("app bootCompleted"));
        // One onCreate call starts with an absolute path and ends with the SDK level and engine
        // version; only those two ends are fixed here.
        assertTrue(calls.stream().anyMatch(c -> c.startsWith("onCreate /") && c.endsWith(" sdk 35 version 2018.06")));
    }

    @Test
    public void keysTextAndBackReachTheEngine() {
        TwitchActivity activity = start(new Intent(RuntimeEnvironment.getApplication(), TwitchActivity.class), null);
        CYITextureView view = activity.getTextureView();
        assertTrue(view.onKeyDown(KeyEvent.KEYCODE_DPAD_LEFT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT)));
        assertFalse(view.onKeyUp(KeyEvent.KEYCODE_ENTER, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER)));
        // Back is not taken by the view and, as checked below, never reaches the engine as a key;
        // it arrives through onBackPressed instead.
        assertFalse(view.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));

        android.widget.EditText text = null;
        // The loop stops only once an EditText is found, so the main layout must hold one.
        for (int i = 0; text == null; i++) {
            if (activity.getMainLayout().getChildAt(i) instanceof android.widget.EditText) {
                text = (android.widget.EditText) activity.getMainLayout().getChildAt(i);
            }
        }
        EditorInfo info = new EditorInfo();
        // Commits text as a keyboard would; a cursor position of 1 puts the cursor after the text,
        // so the engine later gets the cursor at 5, the length of chess.
        text.onCreateInputConnection(info).commitText("chess", 1);
        assertEquals(EditorInfo.IME_ACTION_DONE, info.imeOptions & EditorInfo.IME_MASK_ACTION);
        // Text changes wait in the engine queue, so the queue is drained before the calls are
        // read.
        drainEngine();

        activity.onSurfaceTextureSizeChanged(new SurfaceTexture(0), 1280, 720);
        activity.sendBroadcast(new Intent(Intent.ACTION_DREAMING_STARTED));
        activity.onBackPressed();
        pump();
        List<String> calls = NativeEngine.calls();
        assertTrue(calls.toString(), calls.containsAll(java.util.Arrays.asList("key 21 down", "key 66 up", "textChanged chess at 5",
                "surfaceChanged 1280x720", "onDreamStarted", "onBackPressed")));
        // The trailing space stops a key such as 44 from matching: key 44 contains key 4, but not
        // key 4 followed by a space.
        assertFalse(calls.toString().contains("key 4 "));
        // The engine did not take the back press: the app goes to the home screen and stays alive.
        Intent home = shadowOf(activity).getNextStartedActivity();
        assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
    }

    @Test
    public void linksStateAndWebPagesGoThroughTheEngine() {
        // The launch link is reported as the first-launch URL and later links as incoming URLs;
        // each then becomes a deep link with the scheme and slashes dropped, so the game link
        // becomes game/Chess.
        TwitchActivity activity = start(new Intent(Intent.ACTION_VIEW, android.net.Uri.parse("twitch://stream/chesscom")), null);
        controller.newIntent(new Intent(Intent.ACTION_VIEW, android.net.Uri.parse("twitch://game/Chess")));
        controller.newIntent(new Intent(Intent.ACTION_VIEW, android.net.Uri.parse("twitch:nothing")));
        drainEngine();
        List<String> calls = NativeEngine.calls();
        assertTrue(calls.toString(), calls.containsAll(java.util.Arrays.asList("firstLaunchUrl twitch://stream/chesscom",
                "app deepLink stream/chesscom", "incomingUrl twitch://game/Chess", "app deepLink game/Chess")));
        assertTrue(ShadowLog.getLogs().stream().anyMatch(l -> l.msg.equals("handleDeepLink received malformed link: twitch:nothing")));

        Bundle saved = new Bundle();
        // The saved state is the last deep link as bytes under Twitch.AppState, which is the game
        // link rather than the launch link; the bytes are decoded with the default charset.
        controller.saveInstanceState(saved);
        assertEquals("game/Chess", new String(saved.getByteArray("Twitch.AppState")));

        // The engine's video callbacks: a surface under the engine view, placed where it asks.
        activity.initializeVideo();
        activity.setVideoRectangle(100, 50, 640, 360);
        pump();
        // The video container is the first child of the main layout, under the engine view, and
        // the surface is its first child, placed with absolute layout params.
        android.view.ViewGroup video = (android.view.ViewGroup) activity.getMainLayout().getChildAt(0);
        android.widget.AbsoluteLayout.LayoutParams place = (android.widget.AbsoluteLayout.LayoutParams) video.getChildAt(0).getLayoutParams();
        assertEquals(100, place.x);
        assertEquals(640, place.width);

        activity.launchWebView("https://www.twitch.tv/p/legal/privacy-policy/");
        activity.disableSleep();
        pump();
        Intent web = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("https://www.twitch.tv/p/legal/privacy-policy/", web.getStringExtra(WebViewActivity.URL_KEY));
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);

        // Destroying the activity reaches the engine as app onDestroy; the list is then cleared so
        // the next check sees only the new activity's calls.
        controller.pause().stop().destroy();
        assertTrue(NativeEngine.calls().toString(), NativeEngine.calls().contains("app onDestroy"));
        NativeEngine.reset();
        // The restored activity passes the saved state to the engine's onCreate, where a fresh
        // start passes null.
        start(new Intent(RuntimeEnvironment.getApplication(), TwitchActivity.class), saved);
        assertTrue(NativeEngine.calls().toString(), NativeEngine.calls().contains("app onCreate state=game/Chess"));
    }
}
