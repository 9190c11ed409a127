/*
 * Tests live, video, audio-only and deep-linked playback, and holds static helpers that
 * PlayerExtrasTest reuses. settle advances the paused main looper in 50 ms steps with short real
 * sleeps, so the local servers' threads can answer. await polls a condition with settle until a
 * limit, and playing checks the PlayerWidget singleton's state and media path. open and
 * openInLanding record each activity they build in started. setUp stores "now" as the last ad
 * completion, so the ad spacing keeps pre-rolls out of these tests, and it resets the ad and cast
 * statics.
 */
package tv.twitch.android.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.android.gms.cast.CastDevice;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import host.MediaHost;
import host.Servers;
import host.web.WebData;
import host.web.WebServer;
import tv.twitch.android.apps.SplashScreenActivity;
import tv.twitch.android.apps.TwitchPlayerActivity;
import tv.twitch.android.Models.Playlist;
import tv.twitch.android.apps.LandingActivity;
import tv.twitch.android.audioonly.AudioOnlyNotificationService;
import tv.twitch.android.player.State;
import tv.twitch.android.util.VideoAds;
import tv.twitch.android.viewer.R;
import tv.twitch.android.widget.PlayerWidget;
import tv.twitch.tracking.TrackingLocation;

/** The player's jobs from the app's start: live stream, video, audio only, the older player screen. */
@RunWith(RobolectricTestRunner.class)
public class PlayerJobsTest {
    /**
     * Every activity built by open or openInLanding, in build order.
     */
    private final List<Activity> started = new ArrayList<>();
    /**
     * One controller reused by each runServices call, so every start command reaches the same
     * service instance; null until the first start.
     */
    private ServiceController<AudioOnlyNotificationService> service;
    /**
     * Needed by the audio-only test to pause and stop the landing screen as leaving the app would.
     */
    private ActivityController<LandingActivity> landingController;

    @Before
    public void setUp() throws Exception {
        Servers.startAll();
        WebServer.get().reload(WebData.defaultFile());
        MediaHost.register();
        // An ad has just played, so these jobs start with no pre-roll (spacing).
        ReflectionHelpers.setStaticField(VideoAds.class, "instance", null);
        RuntimeEnvironment.getApplication().getSharedPreferences("videoads", Context.MODE_PRIVATE).edit()
                .putLong("lastAdCompletionTime", System.currentTimeMillis()).commit();
        newCastManager();
    }

    /** The cast manager outlives a test's screens (a static) and keeps their listeners: each test gets a new one. */
    static void newCastManager() {
        // Both static references must be cleared; either one alone would keep listeners left by an
        // earlier test's screens.
        ReflectionHelpers.setStaticField(tv.twitch.android.apps.TwitchApplication.class, "castManager", null);
        ReflectionHelpers.setStaticField(com.google.sample.castcompanionlibrary.cast.VideoCastManager.class, "instance", null);
    }

    /** Starts the splash screen with the intent and every activity the app starts after it. */
    private Activity open(Intent intent) throws Exception {
        Activity last = Robolectric.buildActivity(SplashScreenActivity.class, intent).setup().get();
        started.add(last);
        // Always runs all 40 rounds, at least 2000 ms of looper time, so activities that start
        // late are still built.
        for (int round = 0; round < 40; round++) {
            settle(50);
            // The host hands out the latest start first; a task stack starts in its own order.
            List<Intent> next = new ArrayList<>();
            for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
                // Adding at index 0 reverses the drain order: if the host hands out C, then B,
                // then A, next becomes A, B, C.
                next.add(0, i);
            }
            for (Intent i : next) {
                // The activity class is resolved from the intent's component name and built with
                // that same intent.
                last = Robolectric.buildActivity(Class.forName(i.getComponent().getClassName()).asSubclass(Activity.class), i).setup().get();
                started.add(last);
            }
        }
        // The last activity built, i.e. the top of the stack; the splash screen if it started
        // nothing.
        return last;
    }

    static void settle(long millis) throws InterruptedException {
        // Counts in whole 50 ms steps, rounding up: settle(100) runs 2 steps, and settle(120) runs
        // 3 (done = 0, 50, 100).
        for (long done = 0; done < millis; done += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            // The real sleep lets server and player threads make progress between looper steps.
            Thread.sleep(20);
        }
    }

    static void await(String what, BooleanSupplier condition) throws InterruptedException {
        // At most 200 steps of 50 ms, 10 s of looper time; a condition that is already true costs
        // no steps.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            settle(50);
        }
        // Evaluated once more after the loop, so a condition that turns true on the last step
        // still passes.
        assertTrue("timed out: " + what, condition.getAsBoolean());
    }

    static PlayerWidget player() {
        return PlayerWidget.getInstance();
    }

    static boolean playing(String path) {
        // A substring test on the path, so "/live/bob/" matches any quality of that stream, while
        // "/live/bob/high" matches only one.
        return player() != null && player().getPlayer().getState() == State.PLAYING
                && player().getMediaToPlay() != null && player().getMediaToPlay().getPath().contains(path);
    }

    /** The landing screen as a row opens the player in it (destination "Stream"). */
    private LandingActivity openInLanding(String extra, String value) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LandingActivity.class)
                .putExtra("DestinationOrdinal", TrackingLocation.Stream.ordinal()).putExtra(extra, value);
        landingController = Robolectric.buildActivity(LandingActivity.class, intent).setup();
        LandingActivity landing = landingController.get();
        started.add(landing);
        return landing;
    }

    static VideoControllerFragment controller(FragmentActivity activity) {
        // The player controller is whichever fragment sits in player_layout.
        return (VideoControllerFragment) activity.getSupportFragmentManager().findFragmentById(R.id.player_layout);
    }

    /** Opens the stream settings from the bar, taps the choices given (texts or ids) and applies. */
    private static void streamSettings(FragmentActivity activity, Object... choices) throws Exception {
        activity.findViewById(R.id.settings_button).performClick();
        settle(100);
        // The dialog is found by its "StreamSettings" tag after the settle lets its transaction
        // run.
        StreamSettingsFragment dialog = (StreamSettingsFragment) activity.getSupportFragmentManager().findFragmentByTag("StreamSettings");
        View root = dialog.getDialog().getWindow().getDecorView();
        for (Object choice : choices) {
            // Integer choices are view ids clicked directly; string choices are matched by
            // displayed text, and the parent, the row holding that text, is clicked.
            if (choice instanceof Integer) {
                root.findViewById((Integer) choice).performClick();
            } else {
                ArrayList<View> found = new ArrayList<>();
                root.findViewsWithText(found, (String) choice, View.FIND_VIEWS_WITH_TEXT);
                ((View) found.get(0).getParent()).performClick();
            }
        }
        // Nothing changes until apply is pressed, so every choice in one call takes effect
        // together.
        root.findViewById(R.id.apply_settings_button).performClick();
        settle(100);
    }

    @Test
    public void liveStreamPlaysInTheChosenQualityGoesChatOnlyAndShrinksToTheOverlay() throws Exception {
        LandingActivity landing = openInLanding("streamName", "bob");
        await("the default quality plays", () -> playing("/live/bob/chunked"));
        PlayerFragment fragment = controller(landing).getPlayerFragment();
        List<String> names = new ArrayList<>();
        for (Object p : fragment.getPlaylists()) {
            names.add(((Playlist) p).getName());
        }
        assertTrue(names.toString(), names.containsAll(Arrays.asList("Source", "High")));

        streamSettings(landing, "High");
        await("the chosen quality plays", () -> playing("/live/bob/high"));
        // The chosen quality is kept in the activity's preferences under "playlistName".
        assertEquals("High", landing.getPreferences(Activity.MODE_PRIVATE).getString("playlistName", null));

        streamSettings(landing, R.id.chat_only_toggle);
        assertEquals(PlayerMode.CHAT_ONLY, fragment.getPlayerMode());
        assertEquals(View.GONE, fragment.getView().findViewById(R.id.player).getVisibility());
        // Chat only hides the video view and leaves the player out of PLAYING.
        assertTrue(player().getPlayer().getState() != State.PLAYING);

        streamSettings(landing, "High");
        await("video again", () -> playing("/live/bob/high"));
        landing.onBackPressed();
        settle(100);
        // Back from the full player drops to the overlay, whose close button becomes visible.
        assertEquals(PlayerMode.OVERLAY, fragment.getPlayerMode());
        assertEquals(View.VISIBLE, landing.findViewById(R.id.close_overlay).getVisibility());
    }

    @Test
    public void videoPlaysWithItsMutedSegmentMetadataAndSeekDialog() throws Exception {
        LandingActivity landing = openInLanding("vodId", "v500");
        await("the video plays", () -> playing("/vod/500/"));
        View root = controller(landing).getPlayerFragment().getView();
        await("metadata", () -> "Castle part 1".equals(((TextView) root.findViewById(R.id.vod_title)).getText().toString()));
        SeekBar bar = (SeekBar) root.findViewById(R.id.vod_seekbar);
        // The bar counts seconds: its max of 7260 is the video's length, 2 h 1 min.
        assertEquals(7260, bar.getMax());
        // The muted segment's marker sits under the bar in its frame.
        await("muted marker", () -> ((ViewGroup) bar.getParent()).getChildCount() == 2);

        root.findViewById(R.id.overlay_text).performClick();
        settle(100);
        // Clicking the time text opens the seek dialog under the tag "SeekToDialogTag".
        SeekToDialogFragment seek = (SeekToDialogFragment) landing.getSupportFragmentManager().findFragmentByTag("SeekToDialogTag");
        View dialog = seek.getDialog().getWindow().getDecorView();
        ((NumberPicker) dialog.findViewById(R.id.hour_input)).setValue(1);
        ((NumberPicker) dialog.findViewById(R.id.minute_input)).setValue(30);
        dialog.findViewById(R.id.submit_button).performClick();
        settle(100);
        // 1 h and 30 min give 3600 + 1800 = 5400 s, both as bar progress and as the player
        // position, which is divided by 1000 from milliseconds.
        assertEquals(5400, bar.getProgress());
        assertEquals(5400, player().getPlayer().getPlayingPosition() / 1000);
    }

    /** Runs what the app asked of the audio-only service, as the system would, in one service instance. */
    private void runServices() {
        // Drains every start request queued since the last call; the first one creates the service
        // and every one is delivered as a start command.
        for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
            if (service == null) {
                service = Robolectric.buildService(AudioOnlyNotificationService.class, i).create();
            }
            service.withIntent(i).startCommand(0, 1);
        }
    }

    @Test
    public void audioOnlyGoesOnInTheBackgroundUnderItsNotification() throws Exception {
        LandingActivity landing = openInLanding("streamName", "bob");
        await("video plays", () -> playing("/live/bob/chunked"));
        streamSettings(landing, R.id.audio_only_toggle);
        await("audio only plays", () -> playing("/live/bob/audio_only"));
        assertEquals(PlayerMode.AUDIO_AND_CHAT, controller(landing).getPlayerFragment().getPlayerMode());

        // Leaving the app: playback goes on, with the notification.
        landingController.pause().stop();
        runServices();
        assertEquals(State.PLAYING, player().getPlayer().getState());
        await("the notification with the channel's logo", () -> shadowOf(service.get()).getLastForegroundNotification() != null);
        // The service puts itself in the foreground under notification id 2.
        assertEquals(2, shadowOf(service.get()).getLastForegroundNotificationId());

        // Its buttons: pause, play again, remove.
        landing.sendBroadcast(new Intent("tv.twitch.android.media.action.toggleplayback").setPackage(landing.getPackageName()));
        settle(50);
        runServices();
        // One toggle pauses: the player drops from PLAYING to READY.
        assertEquals(State.READY, player().getPlayer().getState());
        landing.sendBroadcast(new Intent("tv.twitch.android.media.action.toggleplayback").setPackage(landing.getPackageName()));
        settle(50);
        runServices();
        await("playing again", () -> player().getPlayer().getState() == State.PLAYING);
        landing.sendBroadcast(new Intent("tv.twitch.android.media.action.stop").setPackage(landing.getPackageName()));
        settle(50);
        runServices();
        assertTrue(player().getPlayer().getState() != State.PLAYING);
        // The stop action ends playback, and the service stops itself.
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
    }

    @Test
    public void thePlayButtonWithNoPlayerLeavesTheServiceWithoutANotification() throws Exception {
        // Clears the PlayerWidget singleton, so the toggle broadcast finds no player at all.
        ReflectionHelpers.setStaticField(PlayerWidget.class, "instance", null);
        Context app = RuntimeEnvironment.getApplication();
        app.sendBroadcast(new Intent("tv.twitch.android.media.action.toggleplayback").setPackage(app.getPackageName()));
        settle(50);
        runServices();
        // runServices has created the service from the start the broadcast caused, and it shows no
        // notification.
        assertNull(shadowOf(service.get()).getLastForegroundNotification());
    }

    @Test
    public void deepLinkOpensTheOlderPlayerScreenAndPlaysTheChannel() throws Exception {
        // The deep link goes through the splash screen, and the top activity built is the older
        // TwitchPlayerActivity.
        Activity top = open(new Intent(Intent.ACTION_VIEW, Uri.parse("twitch://stream/bob")));
        assertEquals(TwitchPlayerActivity.class, top.getClass());
        await("playing", () -> playing("/live/bob/"));

        // Cast from its menu: a key press (down and up) is one volume step on the device.
        RoboMenu menu = new RoboMenu(top);
        // The activity fills a test menu through its own onCreateOptionsMenu, so the route item
        // can be clicked directly.
        top.onCreateOptionsMenu(menu);
        ((RoboMenuItem) menu.findItem(R.id.media_route_menu_item)).click();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        CastDevice device = CastDevice.NEARBY.get(0);
        await("cast", () -> device.getMedia() != null);
        top.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        top.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_VOLUME_UP));
        assertEquals(0.55, device.getVolume(), 1e-9);
        // NEARBY is a static list, so the device is disconnected before the test ends.
        device.disconnect();
    }
}
