/*
 * Runs StreamPoller against the local web servers, with the test itself as the callback that
 * records each viewer count, or the word offline, in one list. The looper's clock moves forward a
 * minute at a time, and nextMinute then waits in real time for the network reply to be posted
 * back.
 */
package tv.twitch.polling;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import host.Servers;
import tv.twitch.android.Models.StreamModel;
import tv.twitch.android.service.KrakenApi;

/** The player's live check against the stand-in web server: once a minute, until offline or stopped. */
@RunWith(RobolectricTestRunner.class)
public class StreamPollerTest implements StreamPollCallback {
    /**
     * Both pollers share this list, so the offline poller's event lands at index 2.
     */
    private final List<Object> events = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        Servers.startAll();
        KrakenApi.getInstance(RuntimeEnvironment.getApplication());
    }

    public void onStreamOnline(StreamModel stream) { events.add(stream.getViewers()); }
    public void onStreamOffline() { events.add("offline"); }

    /** Lets a minute pass, then waits for the web server's answer. */
    private void nextMinute(int expected) throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        // The loop runs up to 200 rounds of 50 ms, about ten seconds; if the count is never
        // reached it just ends, and the assertion after it fails.
        for (int i = 0; i < 200 && events.size() < expected; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }

    @Test
    public void reportsViewersWhileLiveAndStopsWhenOffline() throws Exception {
        StreamPoller live = new StreamPoller("bob", this);
        live.start();
        assertTrue(events.isEmpty());
        nextMinute(1);
        nextMinute(2);
        assertEquals(List.of(5400, 5400), events);
        live.stopPolling();
        // After stopPolling no third event comes, so this wait runs its full ten seconds.
        nextMinute(3);
        assertEquals(2, events.size());

        StreamPoller offline = new StreamPoller("heidi", this);
        offline.start();
        nextMinute(3);
        assertEquals("offline", events.get(2));
        assertFalse(offline.isRunning());
        nextMinute(4);
        assertEquals(3, events.size());
    }
}
