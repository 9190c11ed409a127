/*
 * Serves redirect chains from an HTTP server on the loopback interface and checks what the limited
 * resolver reports for each. The handler reads the request path: /hop/N answers 302 to /hop/N-1
 * until N is 0, /loop/a and /loop/b point at each other, and anything else answers 200. Each check
 * builds a resolver, idles the main looper until its callback fills a one-slot holder, then
 * compares the error code and the final URL.
 */
package tv.twitch.Player;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;

/**
 * Redirect chains from a local HTTP server: followed to the end, a loop, too many hops, no server.
 * Plain HTTP: under Robolectric the platform's few legacy Apache classes (its SSLSocketFactory)
 * stand before the served httpclient's, so its HTTPS path does not run there.
 */
@RunWith(RobolectricTestRunner.class)
public class RedirectResolverTest {
    private HttpServer server;
    private String base;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system pick a free port, which is read back below, so runs never clash;
        // 10 is the backlog of pending connections.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 10);
        base = "http://localhost:" + server.getAddress().getPort();
        server.createContext("/", exchange -> {
            // Splitting "/hop/3" on "/" gives "", "hop", "3", so index 1 is the route and index 2
            // its argument.
            String[] path = exchange.getRequestURI().getPath().split("/");
            String next = null;
            if (path[1].equals("hop") && !path[2].equals("0")) {
                next = "/hop/" + (Integer.parseInt(path[2]) - 1);
            } else if (path[1].equals("loop")) {
                next = path[2].equals("a") ? "/loop/b" : "/loop/a";
            }
            if (next != null) {
                // The Location header carries the absolute URL, so hops are compared as full
                // addresses; for example /hop/3 points to base + "/hop/2".
                exchange.getResponseHeaders().add("Location", base + next);
            }
            // A length of -1 sends no body, so the response ends with its headers.
            exchange.sendResponseHeaders(next != null ? 302 : 200, -1);
            exchange.close();
        });
        server.start();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    private HttpRedirectResolver.HttpRedirectResolverResult resolve(String url) throws Exception {
        // A one-element array, because the lambda cannot assign a local variable; it stays null
        // until the callback runs.
        HttpRedirectResolver.HttpRedirectResolverResult[] got = new HttpRedirectResolver.HttpRedirectResolverResult[1];
        // Constructing the resolver is enough to start it; the object itself is not kept.
        new LimitedHttpRedirectResolver(result -> got[0] = result, new URL(url));
        // Up to 400 rounds of 25 ms, about ten seconds; a callback that never comes shows up as a
        // null result.
        for (int i = 0; i < 400 && got[0] == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        return got[0];
    }

    @Test
    public void followsRedirectsUntilTheEndOrAFault() throws Exception {
        HttpRedirectResolver.HttpRedirectResolverResult end = resolve(base + "/hop/3");
        assertEquals(HttpRedirectResolver.ErrorCodes.Success, end.errorCode);
        assertEquals(base + "/hop/0", end.url.toString());
        // 21 hops still succeed and 22 report the maximum, so the limit the test expects lies
        // between them.
        assertEquals(HttpRedirectResolver.ErrorCodes.Success, resolve(base + "/hop/21").errorCode);
        assertEquals(HttpRedirectResolver.ErrorCodes.ReachedMaximumRedirectCount, resolve(base + "/hop/22").errorCode);
        HttpRedirectResolver.HttpRedirectResolverResult loop = resolve(base + "/loop/a");
        assertEquals(HttpRedirectResolver.ErrorCodes.RedirectLoopDetected, loop.errorCode);
        // On a loop the reported URL is the one seen twice: a to b to a stops at /loop/a.
        assertEquals(base + "/loop/a", loop.url.toString());
        // A host that does not resolve gets no response at all, which maps to the request error
        // rather than to a redirect error.
        assertEquals(HttpRedirectResolver.ErrorCodes.CouldNotCompleteHttpRequest, resolve("http://unknown.example/x").errorCode);
    }
}
