/*
 * Drives CYIExoPlayer the way the engine would, through its underscore-prefixed methods, on the
 * HLS fixture shared with CYIExoPlayerUtilsTest. A CYIActivity is running, and the background
 * playback service is bound through the Robolectric application shadow. The choreographer is
 * paused, so frames and player ticks run only as advance or idleUntil move the main looper clock.
 * Every test starts with the fixture prepared and its 20 s duration known. Results are checked
 * through the player's getters, the video views it adds to the main layout, the tray notification
 * and service, audio focus, and the calls recorded by NativeEngine.
 */
package tv.milevex.youiengine.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;
import static tv.milevex.youiengine.player.CYIExoPlayerUtilsTest.MASTER;
import static tv.milevex.youiengine.player.CYIExoPlayerUtilsTest.idleUntil;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.os.Looper;
import android.view.SurfaceView;
import android.view.ViewGroup;

import com.google.android.exoplayer2.ui.SubtitleView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;

import java.time.Duration;

import host.natives.NativeEngine;
import tv.milevex.youiengine.CYIActivity;

/** The engine's player bridge: a native-built CYIExoPlayer playing test/resources/player/master.m3u8. */
@RunWith(RobolectricTestRunner.class)
public class CYIExoPlayerTest {
    /**
     * Used to reach the notification manager and to register the binding that the shadow answers.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private ActivityController<CYIActivity> controller;
    private CYIExoPlayer player;
    private CYIExoPlayerForegroundService service;

    @Before
    public void startEngineAndPrepare() throws Exception {
        NativeEngine.reset();
        ShadowChoreographer.setPaused(true); // frames only as the clock moves
        controller = Robolectric.buildActivity(CYIActivity.class).setup();
        controller.get().onSurfaceTextureAvailable(new SurfaceTexture(0), 1920, 1080);
        service = Robolectric.setupService(CYIExoPlayerForegroundService.class); // what binding it starts
        // A bind for the service intent is answered with this service's own binder, so the
        // player's connection reaches the instance set up above.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, CYIExoPlayerForegroundService.class),
                new ComponentName(app, CYIExoPlayerForegroundService.class), service.onBind(null));
        // Engine handle 7. The recorded calls for this player begin with "player 7".
        player = new CYIExoPlayer(7);
        // The bitrate cap is set before prepare. Reaching the 20000 ms duration shows the manifest
        // has loaded.
        player._setMaxBitrate(2000000);
        player._prepareVideo(MASTER, 0);
        idleUntil(() -> player._getVideoDuration() == 20000);
    }

    @After
    public void stopEngine() {
        controller.pause().stop().destroy();
    }

    /** Moves the clock in frame-sized steps, so the player's ticks run between the frames. */
    private static void advance(long ms) {
        // Steps of 10 ms, so the total rounds up to the next multiple of 10. For example,
        // advance(15) idles twice, for 20 ms.
        for (long t = 0; t < ms; t += 10) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
    }

    private SubtitleView subtitles() {
        // The video container is the first child of the main layout's first child: the SurfaceView
        // comes first and the SubtitleView second.
        ViewGroup video = (ViewGroup) ((ViewGroup) controller.get().getMainLayout().getChildAt(0)).getChildAt(0);
        assertTrue(video.getChildAt(0) instanceof SurfaceView);
        return (SubtitleView) video.getChildAt(1);
    }

    @Test
    public void playsSeeksShowsCaptionsInTheTrayAndStops() throws Exception {
        // Metadata and background playback are set before play, so the tray notification can use
        // the title once the service connects.
        player._setMetadata("Speedrun", "A streamer", "");
        player._enableBackgroundPlayback(true);
        advance(100); // the tray's service connects
        // Two valid audio tracks, the second one French. The caption track at index 1 is German.
        assertEquals(2, player._getAudioTrackCount());
        assertEquals("fr", player._getAudioTrackLanguage(1));
        assertEquals("de", player._getClosedCaptionsTrackLanguage(1));

        player._playVideo();
        advance(3000);
        // The clock moved 3000 ms in 10 ms steps, so the position equals the elapsed time exactly.
        assertEquals(3000, player._getCurrentTime());
        CYIExoPlayer.Statistics stats = player._getStatistics();
        // 1280 kbps is the rendition chosen under the 2 Mbps cap. The buffer reaches the end of
        // the stream: 20000 − 3000 = 17000 ms.
        assertEquals(1280f, stats.fBitrateKbps, 0.01f);
        assertEquals(17000f, stats.fBufferLengthMs, 0.01f);
        assertEquals(30f, stats.fFramesPerSecond, 1f);
        // The tray notification carries the setMetadata title, is ongoing, and was also handed to
        // the service to run in the foreground.
        Notification tray = app.getSystemService(NotificationManager.class).getActiveNotifications()[0].getNotification();
        assertEquals("Speedrun", tray.extras.getString(Notification.EXTRA_TITLE));
        assertTrue((tray.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        assertNotNull(shadowOf(service).getLastForegroundNotification());

        // The seek happens while paused. The 10 s caption shows, and five more seconds of clock
        // leave the position at 10000.
        assertTrue(player._selectClosedCaptionsTrack(0));
        player._pauseVideo();
        player._seek(10000);
        idleUntil(() -> "Ten seconds in".equals(subtitles().getText().toString()));
        advance(5000);
        assertEquals(10000, player._getCurrentTime());
        player._disableClosedCaptions();
        advance(100);
        // Disabling captions clears the subtitle text within a few frames.
        assertEquals("", subtitles().getText().toString());
        tray.deleteIntent.send(); // the user swipes the tray away: the player is detached from it
        advance(100);
        // Detaching removes the notification and also unbinds the service.
        assertEquals(0, app.getSystemService(NotificationManager.class).getActiveNotifications().length);
        assertFalse(shadowOf(app).getBoundServiceConnections().iterator().hasNext());

        ViewGroup video = (ViewGroup) controller.get().getMainLayout().getChildAt(0);
        player._stop();
        advance(100);
        // Stop removes the video container from the main layout.
        assertEquals(-1, controller.get().getMainLayout().indexOfChild(video));
        // State changes reach the engine as "player 7 state N action". The list also needs the
        // video size, 1280x720.
        idleUntil(() -> NativeEngine.calls().contains("player 7 state 1 pause"));
        assertTrue(NativeEngine.calls().toString(), NativeEngine.calls().containsAll(java.util.Arrays.asList(
                "player 7 state 5 play", "player 7 state 3 play", "player 7 video 1280x720")));
    }

    @Test
    public void backgroundPlaybackTurnedOnWhilePlayingRunsInTheForeground() throws Exception {
        player._playVideo();
        advance(1000);
        // The service connects only after play began, and it must still move to the foreground.
        player._enableBackgroundPlayback(true); // the tray's service connects after play began
        advance(100);
        assertNotNull(shadowOf(service).getLastForegroundNotification());
    }

    @Test
    public void stopGivesUpAudioFocusAndAnotherPrepareReplacesTheVideo() throws Exception {
        player._playVideo();
        advance(1000);
        AudioManager audio = controller.get().getSystemService(AudioManager.class);
        // The listener given with the focus request must be the very one abandoned on stop.
        AudioManager.OnAudioFocusChangeListener focus = shadowOf(audio).getLastAudioFocusRequest().listener;
        player._stop();
        advance(100);
        assertSame(focus, shadowOf(audio).getLastAbandonedAudioFocusListener());

        player._prepareVideo(MASTER, 0);
        idleUntil(() -> player._getVideoDuration() == 20000);
        // The second prepare replaces the first video directly, and a subtitle view must still be
        // in place afterwards.
        player._prepareVideo(MASTER, 0); // the next video, without a stop in between
        idleUntil(() -> player._getVideoDuration() == 20000);
        assertNotNull(subtitles());
    }

    @Test
    public void forcedCaptionsFollowTheChosenAudioLanguage() throws Exception {
        assertTrue(player._selectAudioTrack(0)); // English: its forced subtitle shows with captions off
        // At 2.5 s the English forced cue is on screen.
        player._seek(2500);
        idleUntil(() -> "[Sign: EXIT]".equals(subtitles().getText().toString()));
        assertTrue(player._selectAudioTrack(1)); // French has no forced subtitle
        // Switching audio to French clears the forced cue, and French becomes the active audio
        // track.
        idleUntil(() -> subtitles().getText().length() == 0);
        assertEquals(1, player._getActiveAudioTrack());
        assertFalse(player._selectClosedCaptionsTrack(2)); // the forced track is no caption choice
    }

    @Test
    public void activityPauseStopsPlaybackUnlessInTheBackgroundAndErrorsReachTheEngine() throws Exception {
        // Without background playback, an activity pause halts at 4000. Resume does not restart
        // playback.
        player._playVideo();
        advance(4000);
        controller.pause();
        advance(1000);
        assertEquals(4000, player._getCurrentTime());
        controller.resume();
        advance(1000);
        assertEquals(4000, player._getCurrentTime());
        assertNotNull(subtitles());

        player._enableBackgroundPlayback(true);
        // With background playback on, playback carries on through the pause: one more second
        // gives 5000.
        player._playVideo();
        controller.pause();
        advance(1000);
        assertEquals(5000, player._getCurrentTime());
        controller.resume();

        player._stop();
        player._prepareVideo(MASTER, 0);
        controller.pause(); // while preparing: prepared again on resume
        controller.resume();
        idleUntil(() -> player._getVideoDuration() == 20000);

        player._stop();
        // A manifest that cannot be loaded must reach the engine as an error call that names the
        // missing URL.
        player._prepareVideo(MASTER.replace("master", "missing"), 0);
        idleUntil(() -> NativeEngine.calls().stream().anyMatch(c -> c.startsWith("player 7 error ") && c.contains("missing")));
    }

    @Test
    public void buffersAndDrmAreCheckedBeforeTheNextPrepare() throws Exception {
        player._setBufferLength(new CYIExoPlayer.BufferLength(4000, 60000)); // under the 5 s after a rebuffer
        player._setBufferLength(new CYIExoPlayer.BufferLength(12000, 8000)); // min over max
        player._setBufferLength(new CYIExoPlayer.BufferLength(6000, 8000));
        // New buffer lengths leave the current playback alone: min stays 15000 until the next
        // prepare. After it, min is 6000 and the buffer is held at the 8000 max.
        assertEquals(15000, player._getBufferLength().nMin);
        player._stop();
        player._prepareVideo(MASTER, 0);
        idleUntil(() -> player._getVideoDuration() == 20000);
        assertEquals(6000, player._getBufferLength().nMin);
        assertEquals(8000f, player._getStatistics().fBufferLengthMs, 0.01f);

        assertFalse(player._supportsDRMScheme(1)); // FairPlay has no scheme id here
        try {
            // Header names and values must pair up. One name with no values is rejected with
            // IllegalArgumentException.
            player._setDRMConfiguration("https://licence.invalid/", "id", new String[] {"a"}, new String[0], 2);
            fail("unpaired headers");
        } catch (IllegalArgumentException expected) {
        }
    }
}
