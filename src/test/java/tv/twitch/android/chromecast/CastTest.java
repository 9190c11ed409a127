/*
 * Drives casting end to end under Robolectric. setUp starts the servers, builds a Host screen,
 * binds the VideoCastManager to it, attaches a TwitchMiniController and inflates the landing menu
 * so the route item exists. chooseInRouteMenu clicks that item and picks the first device in the
 * dialog. castStream then adds a VideoCastControllerFragment whose arguments carry the media, so
 * the media is loaded on the device. The tests check the manager, the device object, the Host's
 * recorded player states and the mini controller's views, and tearDown disconnects and detaches
 * what setUp attached.
 */
package tv.twitch.android.chromecast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.cast.CastDevice;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.MediaStatus;
import com.google.android.gms.common.images.WebImage;
import com.google.sample.castcompanionlibrary.cast.VideoCastManager;
import com.google.sample.castcompanionlibrary.cast.callbacks.VideoCastConsumerImpl;
import com.google.sample.castcompanionlibrary.cast.player.IVideoCastController;
import com.google.sample.castcompanionlibrary.cast.player.VideoCastControllerFragment;
import com.google.sample.castcompanionlibrary.utils.Utils;
import com.google.sample.castcompanionlibrary.widgets.MiniController;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import host.Servers;
import tv.twitch.android.viewer.R;

/**
 * Casting through the mini controller and the cast stand-ins: the route menu lists the device,
 * choosing it connects, the stream's media goes to it and plays, the mini controller shows it and
 * opens its screen, the volume step and seeks reach the device, and leaving the cast hides it all.
 */
@RunWith(RobolectricTestRunner.class)
public class CastTest {
    /** A screen hosting the cast control fragment, as the landing screen does. */
    public static class Host extends FragmentActivity implements IVideoCastController {
        /**
         * Every player state the cast fragment reports, in arrival order; the test reads its last
         * entry as the latest state.
         */
        final List<Integer> states = new ArrayList<Integer>();
        public void closeActivity() { finish(); }
        /**
         * Appends rather than overwrites, so the last element is always the most recent state.
         */
        public void setPlaybackStatus(int playerState) { states.add(playerState); }
        public void updateSeekbar(int position, int duration) {}
        public void setImage(Bitmap image) {}
        public void setLine1(String title) {}
        public void a(boolean closeActivity) {}
        public void setStreamType(int streamType) {}
        public void setLine2(String subtitle) {}
        public void showLoading(boolean loading) {}
        public void c(int volume) {}
        public void c(boolean muted) {}
    }

    /**
     * Counts session callbacks so a test can check that one connect and one disconnect arrive.
     */
    static class Sessions extends VideoCastConsumerImpl {
        int connected;
        int disconnected;
        public void onConnected() { connected++; }
        public void onDisconnected() { disconnected++; }
    }

    private Host host;
    private VideoCastManager manager;
    private TwitchMiniController mini;
    private MenuItem routeItem;
    /**
     * The first nearby device. The route dialog's first item is expected to connect this one, and
     * the tests read its connection, volume, position and media directly.
     */
    private final CastDevice device = CastDevice.NEARBY.get(0);

    @Before
    public void setUp() throws Exception {
        // Started before any screen or manager is built, so requests made during setup and casting
        // find the servers up.
        Servers.startAll();
        host = Robolectric.buildActivity(Host.class).setup().get();
        // Host.class is passed as the screen class, and the manager is then pointed at host as its
        // context.
        manager = VideoCastManager.initialize(host, "APP_ID", Host.class, "urn:x-cast:test");
        manager.setContext(host);
        mini = new TwitchMiniController(host, Robolectric.buildAttributeSet().build());
        manager.addMiniController(mini);
        // Raises the manager's UI counter; decrementUiCounter in tearDown balances it.
        manager.incrementUiCounter();
        RoboMenu menu = new RoboMenu(host);
        new MenuInflater(host).inflate(R.menu.landing_activity_actions, menu);
        // Binds the route button to the inflated menu item and keeps that item, which the helpers
        // click to open the route dialog.
        routeItem = manager.addMediaRouterButton(menu, R.id.media_route_menu_item);
    }

    @After
    public void tearDown() {
        // Ends any session before detaching, so the next test starts unconnected.
        manager.disconnect();
        manager.removeMiniController(mini);
        manager.decrementUiCounter();
    }

    private void chooseInRouteMenu() {
        ((org.robolectric.fakes.RoboMenuItem) routeItem).click();
        // Picks the first entry of the dialog the route item just opened; the test expects it to
        // be the device field's, named Living Room TV.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
    }

    private void castStream(String channel) throws Exception {
        MediaMetadata metadata = new MediaMetadata(MediaMetadata.MEDIA_TYPE_MOVIE);
        // Title and subtitle are what the mini controller shows; for channel foo the title reads
        // Channel foo.
        metadata.putString(MediaMetadata.KEY_TITLE, "Channel " + channel);
        metadata.putString(MediaMetadata.KEY_SUBTITLE, "Some Game");
        metadata.addImage(new WebImage(Uri.parse("https://static-cdn.jtvnw.net/logo.png")));
        // Buffered HLS media whose custom data carries the channel and vod_id that later
        // assertions read back from the remote media and the opened intent.
        MediaInfo media = new MediaInfo.Builder("https://usher.ttvnw.net/hls/vod/500/chunked/index.m3u8")
                .setContentType("application/x-mpegurl")
                .setStreamType(MediaInfo.STREAM_TYPE_BUFFERED)
                .setMetadata(metadata)
                .setCustomData(new JSONObject().put("channel", channel).put("vod_id", "v7"))
                .build();
        // Arguments under the keys the controller fragment reads: the media as a Bundle, start at
        // 0 ms, and start playing at once.
        Bundle args = new Bundle();
        args.putBundle("media", Utils.fromMediaInfo(media));
        args.putInt("startPoint", 0);
        args.putBoolean("shouldStart", true);
        // commitNow adds the fragment synchronously, so it exists before castStream returns and
        // the playing checks run right after.
        host.getSupportFragmentManager().beginTransaction()
                .add(VideoCastControllerFragment.newInstance(args), "CastFragment").commitNow();
    }

    @Test
    public void castingAStreamAndLeavingTheCast() throws Exception {
        Sessions sessions = new Sessions();
        manager.addVideoCastConsumer(sessions);
        // Before connecting, the route item shows and the mini controller stays gone.
        assertTrue(routeItem.isVisible());
        assertEquals(View.GONE, mini.getVisibility());

        chooseInRouteMenu();
        // Both sides must agree: the manager and the device object report a connection.
        assertTrue(manager.isConnected() && device.isConnected());
        assertEquals("Living Room TV", manager.getDeviceName());
        assertEquals(1, sessions.connected);

        castStream("foo");
        // The remote media's custom data carries back the channel set in castStream.
        assertEquals("foo", manager.getRemoteMediaInformation().getCustomData().optString("channel"));
        assertEquals(MediaStatus.PLAYER_STATE_PLAYING, manager.getPlaybackStatus());
        // The Host also received playing as its latest state.
        assertEquals(Integer.valueOf(MediaStatus.PLAYER_STATE_PLAYING), host.states.get(host.states.size() - 1));
        assertEquals(View.VISIBLE, mini.getVisibility());
        assertEquals("Channel foo", ((TextView) mini.findViewById(R.id.titleView)).getText().toString());
        assertEquals("Some Game", ((TextView) mini.findViewById(R.id.subTitleView)).getText().toString());

        // The volume keys' step; the seek bar's seek to the middle (the device read the video's
        // playlist: three 2 s segments), and time playing.
        manager.incrementVolume(0.05);
        // 0.55 is the device's volume after the 0.05 step, so it started at 0.5; the tolerance
        // absorbs floating error.
        assertEquals(0.55, device.getVolume(), 1e-9);
        // The duration arrives only after the device has read the playlist; polls while it is
        // still 0, up to 200 × 50 ms, about 10 s.
        for (int i = 0; i < 200 && manager.getMediaDuration() == 0; i++) {
            Thread.sleep(50);
        }
        // Three 2 s segments give 6000 ms.
        assertEquals(6000, manager.getMediaDuration());
        // Seeks to 6000 / 2 = 3000 ms.
        manager.seek(manager.getMediaDuration() / 2);
        // One second of shadow clock moves playback from 3000 to 4000 ms, so 4000 proves both the
        // seek and that it plays.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        assertEquals(4000, device.getPosition());

        // Tapping the mini controller opens the app's screen with the media on the device.
        mini.findViewById(R.id.bigContainer).performClick();
        // The started intent carries the media Bundle; vod_id v7 comes from castStream's custom
        // data.
        Intent opened = shadowOf(host).getNextStartedActivity();
        assertEquals("v7", Utils.toMediaInfo(opened.getBundleExtra("media")).getCustomData().optString("vod_id"));

        // Leaving: the route item offers to stop casting.
        ((org.robolectric.fakes.RoboMenuItem) routeItem).click();
        // Confirming the dialog ends the cast; idling the main looper runs the callbacks it posted
        // before the checks.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(manager.isConnected() || device.isConnected());
        // Leaving the cast clears the device's media.
        assertNull(device.getMedia());
        assertEquals(View.GONE, mini.getVisibility());
        // Exactly one disconnect, though the consumer was registered for the whole test.
        assertEquals(1, sessions.disconnected);
        manager.removeVideoCastConsumer(sessions);
        // With no device, a volume step must throw IllegalStateException; reaching fail means it
        // did not.
        try {
            manager.incrementVolume(0.05);
            fail("volume without a cast device");
        } catch (IllegalStateException expected) {
        }
    }

    @Test
    public void miniControllerKeepsHiddenWhileThePlayerIsFullAndDropsOnlyItsOwnListener() throws Exception {
        chooseInRouteMenu();
        // With visibility disallowed, loading media below must leave the controller gone.
        mini.setVisibilityAllowed(false);
        castStream("bar");
        assertEquals(View.GONE, mini.getVisibility());
        mini.setVisibilityAllowed(true);
        manager.T();
        // Visible again once visibility is allowed and the manager has been called.
        assertEquals(View.VISIBLE, mini.getVisibility());

        // Removing a listener that was never added must leave the registered one, so the tap below
        // still opens the screen with bar's media.
        mini.removeOnMiniControllerChangedListener(new MiniController.OnMiniControllerChangedListener() {
            public void onTargetActivityInvoked(android.content.Context context) {
            }
        });
        mini.findViewById(R.id.bigContainer).performClick();
        assertEquals("bar", Utils.toMediaInfo(shadowOf(host).getNextStartedActivity().getBundleExtra("media")).getCustomData().optString("channel"));
        // Removing the manager, the listener that starts the screen, makes the next tap start
        // nothing, so the next started activity is null.
        mini.removeOnMiniControllerChangedListener(manager);
        mini.findViewById(R.id.bigContainer).performClick();
        assertNull(shadowOf(host).getNextStartedActivity());
    }
}
