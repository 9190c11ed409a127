/*
 * Tests how Telegraph reads frames and the messages it derives from them. The first test runs the
 * example program against the local servers, feeding it server events from a temporary file named
 * by the telegraph.events property and comparing what it prints. The other tests skip the
 * connection: subscribed() puts the shared Telegraph straight into the Subscribed state, and
 * receive() swaps in a new input stream and calls processMessage once, while bytes already
 * buffered carry over between calls.
 */
package tv.twitch.telegraph;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

import tv.twitch.telegraph.test.Main;

public class TelegraphTest {

    @Test
    public void exampleSubscribesAndPrintsTheEventsSentByTheServer() throws Exception {
        host.Servers.startAll();
        Path events = Files.createTempFile("telegraph", ".txt");
        // In the expected output below, viewer_count also brings a Stream up line before it, and
        // the other channel's event prints nothing.
        Files.write(events, Arrays.asList("viewer_count server_time=1&viewers=7", "/other.down", "commercial length=15", "down"));
        System.setProperty("telegraph.events", events.toString());
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true));
        try {
            Main.main(new String[] {"somechannel", "7"});
        } finally {
            System.setOut(out);
            System.clearProperty("telegraph.events");
            Files.delete(events);
        }
        assertEquals(Arrays.asList("Telegraph state changed: Connecting", "Telegraph state changed: Connected",
                "Telegraph state changed: Subscribing", "Telegraph state changed: Subscribed", "Stream up",
                "Viewer count for stream: 7", "Time for a commercial of duration: 15.0", "Stream down",
                "Telegraph state changed: Disconnected"),
                Arrays.asList(printed.toString().trim().split("\\R")));
    }

    private final List<String> heard = new ArrayList<>();
    private final Telegraph telegraph = new Telegraph();

    private void subscribed() {
        telegraph.setListener(new Telegraph.Listener() {
            @Override
            public void onMessage(Telegraph t, Message m) {
                String value = m instanceof ViewCountMessage ? " " + ((ViewCountMessage) m).viewerCount
                        : m instanceof PlayCommercialMessage ? " " + ((PlayCommercialMessage) m).length : "";
                heard.add(m.getClass().getSimpleName() + value + " @" + m.serverTime);
            }

            @Override
            public void onStateChanged(Telegraph t, Telegraph.State state) {
                heard.add(state.toString());
            }
        });
        telegraph.channel = "chan";
        // Four bytes is less than the 26-byte frame below, so that frame is longer than the
        // starting buffer.
        telegraph.inputBuffer = new byte[4];
        telegraph.inputLength = 0;
        telegraph.state = Telegraph.State.Subscribed;
    }

    private boolean receive(String bytes) throws Exception {
        telegraph.input = new DataInputStream(new ByteArrayInputStream(bytes.getBytes(StandardCharsets.UTF_8)));
        return telegraph.processMessage();
    }

    @Test
    public void aFrameIsAPathLineAHexLengthLineAndThatManyBodyBytes() throws Exception {
        subscribed();
        assertFalse(receive("/chan.viewer_count\n1"));
        assertFalse(receive("a\nviewers=12&serv"));
        assertTrue(receive("er_time=3.5/chan.commercial\n9\nlength=30"));
        assertEquals(Arrays.asList("StreamUpMessage @3.5", "ViewCountMessage 12 @3.5"), heard);
        assertTrue(receive(""));
        assertEquals("PlayCommercialMessage 30.0 @0.0", heard.get(2));

        telegraph.input = new DataInputStream(new ByteArrayInputStream("/chan.up\nzz\n".getBytes(StandardCharsets.UTF_8)));
        heard.clear();
        telegraph.poll();
        // The length line zz is not hex, and poll is expected to end in the Disconnected state.
        assertEquals(Arrays.asList("Disconnected"), heard);
    }

    @Test
    public void streamDownIsSentOnlyOnAnOnlineToOfflineChange() throws Exception {
        subscribed();
        // The first down is ignored while the stream is not online, the first up reports, and the
        // repeated up and down report nothing.
        for (String type : new String[] {"down", "up", "up", "down", "down"}) {
            assertTrue(receive("/chan." + type + "\n0\n"));
        }
        assertEquals(Arrays.asList("StreamUpMessage @0.0", "StreamDownMessage @0.0"), heard);
    }

    @Test
    public void pathsOfOtherChannelsAndUnknownTypesAreSkipped() throws Exception {
        subscribed();
        assertFalse(receive("/other.up\n0\n/chan.rerun\n0\n/chan.up\n0\n"));
        // Each call handles one frame: first the other channel's and then the unknown rerun type,
        // both returning false, before chan.up returns true.
        assertFalse(receive(""));
        assertTrue(receive(""));
        assertEquals(Arrays.asList("StreamUpMessage @0.0"), heard);
    }
}
