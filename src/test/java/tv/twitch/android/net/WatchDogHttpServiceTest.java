/*
 * Checks the status code that WatchDogHttpService.sendRequest returns, against a JDK HttpServer
 * started on a free localhost port before each test and stopped after it. The server's handler
 * records each request as one line in seen, holds /slow for three seconds, answers /missing with
 * 404 and every other path with 204. The second test expects 0 when the answer comes too late or
 * nothing is listening, while a background thread pushes Robolectric's clock forward.
 */
package tv.twitch.android.net;

import static org.junit.Assert.assertEquals;

import com.sun.net.httpserver.HttpServer;

import java.io.InputStream;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;

/** The engine's watchdog request against a local HTTP server. */
@RunWith(RobolectricTestRunner.class)
public class WatchDogHttpServiceTest {
    private HttpServer server;
    /**
     * Filled on the server's handler thread and read by the test after sendRequest has returned.
     */
    private final List<String> seen = new ArrayList<>();

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system pick a free port; url() reads it back from the server's address.
        server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext("/", exchange -> {
            try (InputStream body = exchange.getRequestBody()) {
                // The body is read before answering, giving lines such as "POST /heartbeat alive
                // token=abc flag=".
                seen.add(exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath() + " " + new String(body.readAllBytes())
                        + " token=" + exchange.getRequestHeaders().getFirst("X-Token") + " flag=" + exchange.getRequestHeaders().getFirst("X-Flag"));
            }
            if (exchange.getRequestURI().getPath().equals("/slow")) {
                // Holds /slow for three real seconds, while the clock-advancing thread moves the
                // clock two seconds within the first half second.
                try { Thread.sleep(3000); } catch (InterruptedException ignored) { }
            }
            // A length of -1 sends the status with no response body.
            exchange.sendResponseHeaders(exchange.getRequestURI().getPath().equals("/missing") ? 404 : 204, -1);
            exchange.close();
        });
        server.start();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    private String url(String path) {
        return "http://localhost:" + server.getAddress().getPort() + path;
    }

    @Test
    public void returnsTheStatusCodeOfTheRequestWithItsHeadersAndBody() {
        // "X-Flag" has no colon and reaches the server with an empty value, which the recorded
        // line shows as "flag=" rather than "flag=null".
        assertEquals(204, WatchDogHttpService.sendRequest(url("/heartbeat"), new String[]{"X-Token: abc", "X-Flag"}, "POST", "alive"));
        assertEquals("POST /heartbeat alive token=abc flag=", seen.get(0));
        // A null header array is accepted, and a 404 comes back as the code itself.
        assertEquals(404, WatchDogHttpService.sendRequest(url("/missing"), null, "PUT", ""));
    }

    /** The host's clock stands still: let it run a second every quarter second for a while. */
    private static void passTwoSecondsSoon() {
        // Twelve steps, each 250 ms of real time and one second of clock time: twelve clock
        // seconds pass over about three real seconds.
        new Thread(() -> {
            for (int i = 0; i < 12; i++) {
                try { Thread.sleep(250); } catch (InterruptedException ignored) { }
                ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
            }
        }).start();
    }

    @Test
    public void givesZeroWhenTheServerIsTooSlowOrUnreachable() throws Exception {
        passTwoSecondsSoon();
        assertEquals(0, WatchDogHttpService.sendRequest(url("/slow"), null, "POST", ""));
        // Binding port 0 and closing the socket again yields a port with nothing listening on it.
        java.net.ServerSocket free = new java.net.ServerSocket(0);
        int port = free.getLocalPort();
        free.close();
        passTwoSecondsSoon();
        assertEquals(0, WatchDogHttpService.sendRequest("http://localhost:" + port + "/", null, "POST", ""));
    }
}
