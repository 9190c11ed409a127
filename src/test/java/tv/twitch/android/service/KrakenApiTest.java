/*
 * Runs KrakenApi's asynchronous calls against the local web server and checks what each listener
 * callback receives. setUp starts the servers and reloads the default data file before every test.
 * Every API call goes through the call helper. The helper builds a dynamic proxy for the listener
 * interface, records the name and arguments of the method the API invokes, and pumps the
 * Robolectric main looper until a callback has arrived. Tests then read the result by position,
 * where slot 0 is the callback's name and slot n is its nth argument.
 */
package tv.twitch.android.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Looper;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.lang.reflect.Proxy;
import java.net.URL;
import java.time.Duration;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import javax.net.ssl.HttpsURLConnection;

import host.Servers;
import host.web.WebData;
import host.web.WebServer;
import tv.twitch.android.Models.ChannelPrivateMetaModel;
import tv.twitch.android.Models.ChannelViewerModel;
import tv.twitch.android.Models.RefreshTokenModel;
import tv.twitch.android.Models.UserModel;
import tv.twitch.android.chat.Badges;
import tv.twitch.android.util.AccountManager;
import tv.twitch.android.util.SignedIn;

/** KrakenApi's own calls (follows, sign-in and refreshed tokens, channel extras) against the stand-in web server. */
@RunWith(RobolectricTestRunner.class)
public class KrakenApiTest {
    /**
     * Taken from KrakenApi.getInstance in setUp before each test.
     */
    private KrakenApi api;
    private Context context;

    @Before
    public void setUp() throws Exception {
        Servers.startAll();
        // Loads the default data file again, so the follows and tokens written by one test are
        // replaced before the next one runs.
        WebServer.get().reload(WebData.defaultFile());
        context = RuntimeEnvironment.getApplication();
        api = KrakenApi.getInstance(context);
    }

    /** Makes a listener of the given type, runs the call, waits for the callback: its name, then its arguments. */
    private <T> Object[] call(Class<T> type, Consumer<T> call) throws InterruptedException {
        // A one-element holder, because the proxy's handler lambda can only capture effectively
        // final locals and still has to publish the captured callback.
        Object[][] got = new Object[1][];
        // The proxy implements only the given listener interface and routes every method to this
        // handler, so any callback the API chooses is caught without a hand-written listener
        // class.
        call.accept(type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (proxy, method, args) -> {
            // For onSuccess(a, b, c) this builds {"onSuccess", a, b, c}, which is why the tests
            // index [1], [2], [3]. args is null for a method with no parameters, which gives a
            // one-element array holding only the name.
            Object[] result = new Object[1 + (args == null ? 0 : args.length)];
            result[0] = method.getName();
            if (args != null) {
                System.arraycopy(args, 0, result, 1, args.length);
            }
            got[0] = result;
            return null;
        })));
        // Runs at most 400 rounds of idling the main looper and then sleeping 50 ms, about 20
        // seconds in total. Queued main-looper work under Robolectric runs only when the looper is
        // idled, so without the idle the callback would never run.
        for (int i = 0; i < 400 && got[0] == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        // The loop also ends when the rounds run out, so a missing callback fails here with a
        // clear message instead of causing a null dereference later.
        if (got[0] == null) {
            throw new AssertionError("no callback");
        }
        return got[0];
    }

    private AccountManager account(String name, String token) {
        // The refresh token starts empty; signInCodeBecomesTokensThatRefresh sets one later
        // through setRefreshToken.
        return SignedIn.as(name, token, "");
    }

    @Test
    public void followsChangeAndAreRefusedToOthers() throws Exception {
        AccountManager alice = account("alice", "alice-token");
        // Index 3 is the callback's third argument, which holds the follow flag here. It must be
        // FALSE before the follow below and TRUE after it.
        assertEquals(Boolean.FALSE, call(KrakenApi$IsFollowingRequestListener.class, l -> api.isFollowingChannel("erin", "alice", l))[3]);
        assertEquals("onSuccess", call(KrakenApi$SetFollowingRequestListener.class, l -> api.setFollowingChannel(alice, "alice", "erin", true, l))[0]);
        assertEquals(Boolean.TRUE, call(KrakenApi$IsFollowingRequestListener.class, l -> api.isFollowingChannel("erin", "alice", l))[3]);
        // The result is not asserted. The call only waits for the unfollow to finish, so the count
        // below sees both changes.
        call(KrakenApi$SetFollowingRequestListener.class, l -> api.setFollowingChannel(alice, "alice", "bob", false, l));
        // Index 2 is the callback's second argument, compared here with 3. That count is what the
        // data file's follows give after one follow is added and one is removed.
        assertEquals(3, call(KrakenApi$FollowedChannelsListRequestListener.class, l -> api.getFollowedChannels(alice, "alice",
                tv.twitch.android.util.SortOrder.ALPHABETICALLY, 0, 25, l))[2]);

        // Game follows report through a callback of their own name, not onSuccess.
        assertEquals("onSetFollowingGameSuccess", call(KrakenApi$SetFollowingGameRequestListener.class, l -> api.setFollowingGame(alice, "alice", "Dota 2", true, l))[0]);
        assertEquals(Boolean.TRUE, call(KrakenApi$IsFollowingGameRequestListener.class, l -> api.isFollowingGame("Dota 2", "alice", l))[3]);

        AccountManager dave = account("dave", "dave-token");
        // dave's token is used to change alice's follows. The refusal arrives as the callback's
        // fourth argument, an ErrorType.
        Object[] refused = call(KrakenApi$SetFollowingRequestListener.class, l -> api.setFollowingChannel(dave, "alice", "frank", true, l));
        assertEquals(KrakenApi$ErrorType.Unauthorized, refused[4]);
    }

    @Test
    public void signInCodeBecomesTokensThatRefresh() throws Exception {
        // Posts the authorize form directly, as the login page would. Redirects are not followed,
        // so the Location header carrying the code can be read.
        HttpsURLConnection authorize = (HttpsURLConnection) new URL("https://api.twitch.tv/kraken/oauth2/authorize").openConnection();
        authorize.setInstanceFollowRedirects(false);
        authorize.setDoOutput(true);
        authorize.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = authorize.getOutputStream()) {
            out.write("response_type=code&client_id=app&redirect_uri=twitch%3A%2F%2Fwww.twitch.tv&scope=user_read&login=carol&password=carol-pass"
                    .getBytes(StandardCharsets.UTF_8));
        }
        String location = authorize.getHeaderField("Location");
        assertTrue(location, location.startsWith("twitch://www.twitch.tv?code="));
        // Keeps only the code parameter's value, up to the next '&' or the end of the URL.
        String code = location.replaceAll(".*code=([^&]+).*", "$1");

        // The first callback argument is the token pair issued for the code.
        RefreshTokenModel tokens = (RefreshTokenModel) call(KrakenApi$RefreshTokenRequestListener.class,
                l -> api.requestAccessToken(code, "app", "secret", "twitch://www.twitch.tv", l))[1];
        AccountManager carol = account("carol", tokens.getAccessToken());
        assertEquals("carol", ((UserModel) call(KrakenApi$UserRequestListener.class, l -> api.getCurrentUser(carol, l))[1]).getName());
        // A second exchange of the same code, here with a different redirect URI, is answered with
        // onError.
        assertEquals("onError", call(KrakenApi$RefreshTokenRequestListener.class, l -> api.requestAccessToken(code, "app", "secret", "x", l))[0]);

        // After this refresh, carol's stored access token no longer resolves to a user. With an
        // empty refresh token the account cannot recover, so the next call gives onNoUser.
        RefreshTokenModel refreshed = (RefreshTokenModel) call(KrakenApi$RefreshTokenRequestListener.class,
                l -> api.refreshToken(tokens.getRefreshToken(), l))[1];
        assertEquals("onNoUser", call(KrakenApi$UserRequestListener.class, l -> api.getCurrentUser(carol, l))[0]);
        // With the newly issued refresh token the account can refresh again. The call then
        // succeeds, and the assertion below checks that both of carol's tokens differ from the
        // refreshed pair.
        carol.setRefreshToken(refreshed.getRefreshToken());
        assertEquals("onSuccess", call(KrakenApi$UserRequestListener.class, l -> api.getCurrentUser(carol, l))[0]);
        assertTrue(!carol.getAuthToken().equals(refreshed.getAccessToken()) && !carol.getRefreshToken().equals(refreshed.getRefreshToken()));
    }

    @Test
    public void imagesLoadFromTheImageHost() throws Exception {
        Bitmap[] got = new Bitmap[1];
        CacheManager.getInstance(context).getImageLoader().get("https://static-cdn.jtvnw.net/jtv_user_pictures/bob-profile_image-300x300.png",
                new ImageLoader.ImageListener() {
                    public void onResponse(ImageLoader.ImageContainer image, boolean immediate) {
                        got[0] = image.getBitmap();
                    }

                    public void onErrorResponse(VolleyError error) {
                        // The error is thrown on the main looper, so it surfaces from the idling
                        // loop below.
                        throw new AssertionError(error);
                    }
                });
        for (int i = 0; i < 200 && got[0] == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); // ImageLoader batches for 100 ms
            Thread.sleep(50);
        }
        // The width matches the 300x300 size named in the requested file.
        assertEquals(300, got[0].getWidth());
    }

    @Test
    public void channelExtrasAndConfiguration() throws Exception {
        AccountManager alice = account("alice", "alice-token");
        // The expected values in this test come from the default data file's entries for alice and
        // bob.
        assertEquals("T-ALICE", call(KrakenApi$TurboCodeRequestListener.class, l -> api.getTurboCode(alice, l))[1]);
        ChannelViewerModel viewer = (ChannelViewerModel) call(KrakenApi$ChannelViewerRequestListener.class, l -> api.getChannelViewer("bob", alice, l))[1];
        assertEquals("SUB-ALICE-BOB", viewer.getChansub());
        ChannelPrivateMetaModel meta = (ChannelPrivateMetaModel) call(KrakenApi$ChannelPrivateMetaRequestListener.class, l -> api.getChannelPrivateMeta("bob", l))[1];
        assertEquals("20001", meta.getLiveRailId());
        Badges badges = (Badges) call(KrakenApi$BadgesRequestListener.class, l -> api.getBadges("bob", l))[1];
        assertTrue(badges.getImageUrl("subscriber").endsWith("bob-subscriber-18x18.png"));
        // The emoticon answer is a map, and the data file provides two entries.
        assertEquals(2, ((Map<?, ?>) call(KrakenApi$EmoticonListRequestListener.class, l -> api.getEmoticons(l))[1]).size());
        assertEquals(Boolean.FALSE, call(KrakenApi$MobileConfigRequestListener.class, l -> api.getMobileConfig(l))[1]);
        assertEquals("onSuccess", call(KrakenApi$ChatPropertiesRequestListener.class, l -> api.getChatProperties("bob", l))[0]);
        assertEquals(2, ((List<?>) call(KrakenApi$GamesListRequestListener.class, l -> api.getFeaturedGames(10, 0, l))[1]).size());
    }
}
