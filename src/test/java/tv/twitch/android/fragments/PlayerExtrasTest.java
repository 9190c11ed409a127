package tv.twitch.android.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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
import host.web.WebData;
import host.web.WebServer;
import tv.twitch.android.apps.LandingActivity;
import tv.twitch.android.util.AccountManager;
import tv.twitch.android.util.SignedIn;
import tv.twitch.android.util.TwitchMobileConfig;
import tv.twitch.android.util.VideoAds;
import tv.twitch.android.viewer.R;
import tv.twitch.tracking.TrackingLocation;

/** Ads from the app's start: the pre-roll when a stream opens, and none for an ad-free subscriber. */
@RunWith(RobolectricTestRunner.class)
public class PlayerExtrasTest {

    @Before
    public void setUp() throws Exception {
        Servers.startAll();
        WebServer.get().reload(WebData.defaultFile());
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
    public void openingAStreamPlaysThePrerollWithItsOverlayThenTheStream() throws Exception {
        // A signed-out viewer: no subscription or Turbo.
        LandingActivity landing = openStream("alice");
        View overlay = landing.findViewById(R.id.ad_overlay);
        await("the pre-roll shows", () -> overlay.getVisibility() == View.VISIBLE);
        assertTrue(PlayerJobsTest.player().getIsAdPlaying());
        assertFalse(PlayerJobsTest.playing("/live/alice"));
        await("its impression reaches the ad server", () -> hits().contains("\"impression\""));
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
        assertEquals("[]", hits());
    }
}
