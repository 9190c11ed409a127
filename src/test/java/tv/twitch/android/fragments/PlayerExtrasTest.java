/*
 * Tests pre-roll ads and casting by launching LandingActivity at the Stream destination with a
 * channel name, then polling the player, the ad overlay and the ad server's recorded hits with
 * PlayerJobsTest's await and settle helpers. setUp starts the servers, reloads the default web
 * data and registers the media host. It then clears the VideoAds singleton and the stored
 * last-ad-completion time, so no ad spacing holds back a pre-roll, saves a mobile config and
 * replaces the cast manager. tearDown logs out, so an account signed in by one test does not reach
 * the next. The cast test drives the first nearby CastDevice through the media route dialog.
 */
package tv.twitch.android.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static tv.twitch.android.fragments.PlayerJobsTest.await;

import android.content.Context;
import android.content.Intent;
import android.app.AlertDialog;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.cast.CastDevice;
import com.google.android.gms.cast.MediaStatus;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import host.MediaHost;
import host.Servers;
import host.web.WebData;
import host.web.WebServer;
import tv.twitch.android.Models.ChannelModel;
import tv.twitch.android.apps.LandingActivity;
import tv.twitch.android.util.AccountManager;
import tv.twitch.android.util.SignedIn;
import tv.twitch.android.util.TwitchMobileConfig;
import tv.twitch.android.util.VideoAds;
import tv.twitch.android.viewer.R;
import tv.twitch.tracking.TrackingLocation;

/** Ads and cast from the app's start: the pre-roll when a stream opens (none for an ad-free subscriber), and casting the stream. */
@RunWith(RobolectricTestRunner.class)
public class PlayerExtrasTest {

    @Before
    public void setUp() throws Exception {
        Servers.startAll();
        WebServer.get().reload(WebData.defaultFile());
        MediaHost.register();
        // Drops the ad singleton so no ad state built by an earlier test carries into this one.
        ReflectionHelpers.setStaticField(VideoAds.class, "instance", null);
        Context app = RuntimeEnvironment.getApplication();
        // Removing the key, rather than setting it as PlayerJobsTest does, leaves no recent ad on
        // record.
        app.getSharedPreferences("videoads", Context.MODE_PRIVATE).edit().remove("lastAdCompletionTime").commit();
        // The mobile configuration as the start-up fetch saves it: prerolls on, no split test.
        TwitchMobileConfig.getInstance(app).saveConfig(true, 480, 30, 0);
        PlayerJobsTest.newCastManager();
    }

    @After
    public void tearDown() {
        AccountManager.getInstance(RuntimeEnvironment.getApplication()).logout();
    }

    /**
     * Kept in a field so the cast test can hand a later intent to this same activity instead of
     * building a new one.
     */
    private ActivityController<LandingActivity> landingController;

    private LandingActivity openStream(String name) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LandingActivity.class)
                .putExtra("DestinationOrdinal", TrackingLocation.Stream.ordinal()).putExtra("streamName", name);
        landingController = Robolectric.buildActivity(LandingActivity.class, intent).setup();
        return landingController.get();
    }

    /**
     * Reads the ad server's recorded hits as JSON text. Any failure returns an empty string, so a
     * contains() check simply keeps waiting and an equality check with "[]" fails.
     */
    private static String hits() {
        try (InputStream in = new URL("https://pubads.g.doubleclick.net/hits").openStream()) {
            return new JSONArray(new String(in.readAllBytes(), StandardCharsets.UTF_8)).toString();
        } catch (Exception e) {
            return "";
        }
    }

    @Test
    public void openingAStreamPlaysThePrerollWithItsOverlayThenTheStream() throws Exception {
        // A signed-out viewer: no subscription or Turbo.
        LandingActivity landing = openStream("alice");
        View overlay = landing.findViewById(R.id.ad_overlay);
        await("the pre-roll shows", () -> overlay.getVisibility() == View.VISIBLE);
        // While the ad plays, the stream itself must not be playing yet.
        assertTrue(PlayerJobsTest.player().getIsAdPlaying());
        assertFalse(PlayerJobsTest.playing("/live/alice"));
        await("its impression reaches the ad server", () -> hits().contains("\"impression\""));
        // Runs 16000 ms of looper time so the ad can finish; at 20 ms of real sleep per 50 ms step
        // this takes about 6.4 s of wall time (320 steps).
        PlayerJobsTest.settle(16000);
        await("the stream plays after the ad", () -> PlayerJobsTest.playing("/live/alice"));
        assertEquals(View.GONE, overlay.getVisibility());
        await("the ad's completion reaches the ad server", () -> hits().contains("\"complete\""));
    }

    @Test
    public void anAdFreeSubscriberGetsNoPreroll() throws Exception {
        SignedIn.as("alice", "alice-token", "alice-refresh");
        LandingActivity landing = openStream("bob");
        await("the stream plays", () -> PlayerJobsTest.playing("/live/bob"));
        assertEquals(View.GONE, landing.findViewById(R.id.ad_overlay).getVisibility());
        assertFalse(PlayerJobsTest.player().getIsAdPlaying());
        // "[]" means the server recorded no hits at all; a failed fetch gives "" and would not
        // pass.
        assertEquals("[]", hits());
    }

    @Test
    public void anotherChannelInTheSamePlayerGetsItsOwnPreroll() throws Exception {
        // carol's channel has no pre-rolls, alice's has.
        LandingActivity landing = openStream("carol");
        await("the stream plays", () -> PlayerJobsTest.playing("/live/carol"));
        // Switches the already open player fragment to alice's channel, taken from the web data,
        // without starting a new activity.
        PlayerJobsTest.controller(landing).getPlayerFragment().setChannel(new ChannelModel(WebServer.get().data().find("channels", "name", "alice")));
        View overlay = landing.findViewById(R.id.ad_overlay);
        await("alice's pre-roll shows", () -> overlay.getVisibility() == View.VISIBLE);
    }

    @Test
    public void castingMovesTheStreamToTheDeviceAndLeavingBringsItBack() throws Exception {
        // carol's channel has no pre-rolls.
        LandingActivity landing = openStream("carol");
        await("the stream plays", () -> PlayerJobsTest.playing("/live/carol"));
        PlayerFragment fragment = PlayerJobsTest.controller(landing).getPlayerFragment();
        CastDevice device = CastDevice.NEARBY.get(0);

        // Opens the device chooser; the first entry picked next is the device the following waits
        // expect to receive the media.
        landing.findViewById(R.id.media_route_menu_item).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        await("the stream goes to the device", () -> device.getMedia() != null);
        assertTrue(device.getMedia().getContentId().contains("/live/carol/"));
        assertEquals(MediaStatus.PLAYER_STATE_PLAYING, device.getPlayerState());
        assertEquals(PlayerMode.CHROMECAST, fragment.getPlayerMode());
        assertFalse(PlayerJobsTest.playing("/live/carol"));
        assertEquals("Playing on Living Room TV", ((TextView) fragment.getView().findViewById(R.id.overlay_text)).getText().toString());

        landing.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        landing.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_VOLUME_UP));
        // One press, down then up, is a single volume step, after which the device volume is 0.55.
        assertEquals(0.55, device.getVolume(), 1e-9);

        // With the player closed the mini controller shows what the device plays.
        landing.onBackPressed();
        // Back shrinks the player to its overlay first, so the close button exists to be clicked.
        landing.findViewById(R.id.close_overlay).performClick();
        PlayerJobsTest.settle(200);
        View mini = landing.findViewById(R.id.cast_mini_controller);
        assertEquals(View.VISIBLE, mini.getVisibility());
        assertEquals("Carol", ((TextView) mini.findViewById(R.id.titleView)).getText().toString());

        // Its tap opens the stream again; leaving the cast there plays it here.
        mini.findViewById(R.id.bigContainer).performClick();
        // The mini controller's tap only records a started intent; it is delivered by hand to the
        // existing landing activity as a new intent.
        landingController.newIntent(shadowOf(landing).getNextStartedActivity());
        PlayerJobsTest.settle(200);
        landing.findViewById(R.id.media_route_menu_item).performClick();
        // With a device connected, the route dialog's positive button ends the cast, which returns
        // playback to the phone.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        await("local playback again", () -> PlayerJobsTest.playing("/live/carol"));
        assertFalse(device.isConnected());
        assertEquals(View.GONE, mini.getVisibility());
    }
}
