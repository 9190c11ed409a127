/*
 * Checks that ServerConfig.fetch reads the server's mobile_configuration object and puts it in
 * force. Ad settings land in TwitchMobileConfig, while the maintenance, upgrade, video info and
 * broadcast values are read from ServerConfig. load() restores the most recently fetched
 * configuration. Tests change the server data in place before fetching, so each fetch sees the
 * edited answer.
 */
package tv.twitch.android.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicInteger;

import host.Servers;
import host.web.WebData;
import host.web.WebServer;

/** The start-up configuration: fetched from the stand-in web server and put in force. */
@RunWith(RobolectricTestRunner.class)
public class ServerConfigTest {
    private Context context;
    private ServerConfig config;

    @Before
    public void setUp() throws Exception {
        Servers.startAll();
        WebServer.get().reload(WebData.defaultFile());
        context = RuntimeEnvironment.getApplication();
        config = ServerConfig.getInstance(context);
    }

    /**
     * The JSON object the server answers with. Changing it changes what the next fetch receives.
     */
    private JSONObject served() {
        return WebServer.get().data().root.optJSONObject("mobile_configuration");
    }

    private void fetch() throws InterruptedException {
        // Counts update callbacks; each fetch must report exactly one.
        AtomicInteger updates = new AtomicInteger();
        config.fetch(updates::incrementAndGet);
        for (int i = 0; i < 400 && updates.get() == 0; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        assertEquals(1, updates.get());
    }

    @Test
    public void fetchedConfigurationIsInForceAndKeptForTheNextStart() throws Exception {
        served().put("preroll_frequency", 120).put("prerolls_enabled", false).put("maintenance", true)
                .put("mandatory_upgrade", new JSONObject().put("package", "tv.example.app").put("type", "vod"));
        fetch();

        TwitchMobileConfig ads = TwitchMobileConfig.getInstance(context);
        assertEquals(120, ads.getPrerollFrequency());
        assertFalse(ads.isPrerollsEnabled());
        // No commercial delay is put into the served object, so 30 is the value the configuration
        // holds without one.
        assertEquals(30, ads.getCommercialDelay());
        assertTrue(config.isInMaintenance());
        assertEquals("vod", config.getMandatoryUpgrade().optString("type"));
        // No video info URL is served, so the getter gives null.
        assertNull(config.getVideoInfoUrl());

        // A configuration without ad keys leaves the stored ad settings; the next start's load()
        // takes the last one fetched.
        WebServer.get().data().root.put("mobile_configuration", new JSONObject().put("broadcast_enabled", true));
        fetch();
        // The second answer has no ad keys, so the preroll frequency fetched earlier stays at 120.
        assertEquals(120, ads.getPrerollFrequency());
        // load() reads the copy kept from the last fetch. broadcast_enabled is set, while
        // maintenance and the upgrade, absent from that answer, come back false and null.
        config.load();
        assertTrue(config.isBroadcastEnabled());
        assertFalse(config.isInMaintenance());
        assertNull(config.getMandatoryUpgrade());
    }
}
