package tv.twitch.android.fragments;

import static org.junit.Assert.assertTrue;
import static tv.twitch.android.fragments.PlayerJobsTest.await;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import host.MediaHost;
import host.Servers;
import host.web.AdHandlers;
import host.web.WebData;
import host.web.WebServer;
import tv.twitch.android.apps.LandingActivity;
import tv.twitch.android.util.AccountManager;
import tv.twitch.android.util.SignedIn;
import tv.twitch.android.util.TwitchMobileConfig;
import tv.twitch.android.util.VideoAds;
import tv.twitch.android.viewer.R;
import tv.twitch.tracking.TrackingLocation;

/** Ads and cast from the app's start: the pre-roll when a stream opens. */
@RunWith(RobolectricTestRunner.class)
public class PlayerExtrasTest {

    @Before
    public void setUp() throws Exception {
        Servers.startAll();
        WebServer.get().reload(WebData.defaultFile());
        AdHandlers.registerMedia(WebServer.get().data());
        MediaHost.register();
        Field ads = VideoAds.class.getDeclaredField("instance");
        ads.setAccessible(true);
        ads.set(null, null);
        Context app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences("videoads", Context.MODE_PRIVATE).edit().remove("lastAdCompletionTime").commit();
        // The mobile configuration as the start-up fetch saves it: prerolls on, no split test.
        TwitchMobileConfig.getInstance(app).saveConfig(true, 480, 30, 0);
    }

    @After
    public void tearDown() {
        AccountManager.getInstance(RuntimeEnvironment.getApplication()).logout();
    }

    private static LandingActivity openStream(String name) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LandingActivity.class)
                .putExtra("DestinationOrdinal", TrackingLocation.Stream.ordinal()).putExtra("streamName", name);
        return Robolectric.buildActivity(LandingActivity.class, intent).setup().get();
    }

    private static String hits() {
        try (InputStream in = new URL("https://pubads.g.doubleclick.net/hits").openStream()) {
            return new JSONArray(new String(in.readAllBytes(), StandardCharsets.UTF_8)).toString();
        } catch (Exception e) {
            return "";
        }
    }

    @Test
    public void openingAStreamPlaysThePrerollWithItsOverlayWhileTheStreamWaits() throws Exception {
        // A signed-in viewer with no subscription or Turbo (the viewer's relation to the channel needs a user).
        SignedIn.as("dave", "dave-token", "dave-refresh");
        LandingActivity landing = openStream("alice");
        View overlay = landing.findViewById(R.id.ad_overlay);
        await("the pre-roll shows", () -> overlay.getVisibility() == View.VISIBLE);
        assertTrue(PlayerJobsTest.player().getIsAdPlaying());
        assertTrue(PlayerJobsTest.player().getPlayer().getState() != tv.twitch.android.player.State.PLAYING);
        await("its impression reaches the ad server", () -> hits().contains("\"impression\""));
    }
}
