/*
 * Drives AccountManager through log in by the OAuth dialog, log out, token refresh, following,
 * sort-order settings and analytics against the local web server. Each test checks both the
 * listener events and the rows the server kept. setUp logs out and then registers four listeners.
 * Each listener appends a short string to heard, so tests can assert the exact order of events.
 * Server-bound work completes on the main looper, which await pumps until a condition holds.
 * Server-side results are read through WebServer.get().data().
 */
package tv.twitch.android.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Looper;
import android.webkit.WebView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.OutputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.net.ssl.HttpsURLConnection;

import host.Servers;
import host.web.WebData;
import host.web.WebServer;
import tv.twitch.Navigation.TwitchNavigation;
import tv.twitch.android.Models.FollowedChannelModel;
import tv.twitch.android.R;
import tv.twitch.android.api.ApiError;
import tv.twitch.android.api.ChannelLoader;
import tv.twitch.android.api.ChannelsListener;
import tv.twitch.android.apps.TwitchApplication;

/** Log in, log out, token refresh, follows, settings and analytics, through AccountManager against the stand-in web server. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    private Context context;
    private AccountManager account;
    /**
     * Shared by all four listeners, with entries such as "login", "logout" or "erin FOLLOWED".
     */
    private final List<String> heard = new ArrayList<>();

    private final AccountLoginListener loginListener = new AccountLoginListener() {
        public void onAccountLogin() { heard.add("login"); }
        public void onAccountLoginError() { heard.add("loginError"); }
    };
    private final AccountLogoutListener logoutListener = () -> heard.add("logout");
    /**
     * Records the channel and the new state, for example "erin UPDATING".
     */
    private final FollowedChannelListener channelListener = (channel, state) -> heard.add(channel + " " + state);
    private final FollowedGameListener gameListener = (game, state) -> heard.add(game + " " + state);

    @Before
    public void setUp() throws Exception {
        Servers.startAll();
        WebServer.get().reload(WebData.defaultFile());
        context = RuntimeEnvironment.getApplication();
        account = AccountManager.getInstance(context);
        // Logging out before the listeners are added keeps this logout out of heard, so every test
        // starts signed out with an empty record.
        account.logout();
        account.addListener(loginListener);
        account.addListener(logoutListener);
        account.addListener(channelListener);
        account.addListener(gameListener);
    }

    /** Idles the main looper (where Volley delivers) until the condition holds. */
    private void await(BooleanSupplier condition) throws InterruptedException {
        // Runs at most 400 rounds of idling and sleeping 25 ms, about 10 seconds.
        for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        // The message carries heard, so a timeout shows which events did arrive.
        assertTrue("timed out; heard " + heard, condition.getAsBoolean());
    }

    private void signIn(String name, String token, String refreshToken) {
        SignedIn.as(name, token, refreshToken);
    }

    /** What the user does on the authorize page: the redirect the server answers with. */
    private static String submitAuthorizeForm(String login, String password) throws Exception {
        // Posts the login form the way the authorize page would. Redirects are not followed, so
        // the redirect's Location can be handed to the web view.
        HttpsURLConnection http = (HttpsURLConnection) new URL("https://api.twitch.tv/kraken/oauth2/authorize").openConnection();
        http.setInstanceFollowRedirects(false);
        http.setRequestMethod("POST");
        http.setDoOutput(true);
        http.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = http.getOutputStream()) {
            out.write(("client_id=android-viewer&response_type=code&redirect_uri=twitch%3A%2F%2Fwww.twitch.tv&scope=user_read&login="
                    + login + "&password=" + password).getBytes(StandardCharsets.UTF_8));
        }
        // The server answers 302 for a wrong password too; the test with a wrong password relies
        // on the redirect still coming back.
        assertEquals(302, http.getResponseCode());
        return http.getHeaderField("Location");
    }

    /** Opens the login dialog and hands its web view the authorize page's redirect. */
    private WebView logInThroughDialog(String login, String password) throws Exception {
        // A started activity is needed to host the login dialog.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        account.requestLogin(activity);
        // The latest dialog is the one requestLogin just opened.
        Dialog dialog = ShadowDialog.getLatestDialog();
        WebView web = dialog.findViewById(R.id.oauthWebView);
        // The dialog's web view must have been pointed at the authorize page with the
        // android-viewer client id.
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith("https://api.twitch.tv/kraken/oauth2/authorize?response_type=code&client_id=android-viewer&"));
        // Handing the redirect to the web view client simulates the page navigating. A true result
        // means the app took over the URL instead of loading it.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, submitAuthorizeForm(login, password)));
        return web;
    }

    @Test
    public void logInWithAUserOfTheDataFile() throws Exception {
        logInThroughDialog("alice", "alice-pass");
        // The code-for-token exchange and the user lookup finish asynchronously, so the login
        // event has to be awaited.
        await(() -> heard.contains("login"));
        assertTrue(account.isLoggedIn());
        assertEquals("alice", account.getUsername());
        assertEquals("Alice", account.getDisplayName());
        assertFalse(account.getRefreshToken().isEmpty());
        // The server maps the stored access token back to alice's user.
        assertEquals("alice", WebServer.get().data().tokenUser(account.getAccessToken()).optString("name"));
    }

    @Test
    public void wrongPasswordIsALoginError() throws Exception {
        logInThroughDialog("alice", "wrong");
        // No await is needed: the error is already recorded by the time the redirect has been
        // handled, and nothing else is heard.
        assertEquals(List.of("loginError"), heard);
        assertFalse(account.isLoggedIn());
    }

    @Test
    public void logOutClearsTheAccount() {
        signIn("alice", "alice-token", "alice-refresh");
        account.logout();
        assertFalse(account.isLoggedIn());
        // Logout leaves the refresh token as "", not null.
        assertEquals("", account.getRefreshToken());
        assertEquals(List.of("logout"), heard);
    }

    @Test
    public void aRefusedTokenIsRefreshedOnceAndTheFollowSentAgain() throws Exception {
        signIn("alice", "stale-token", "alice-refresh");
        // An unknown channel reads as UPDATING. The await below shows that this lookup resolves to
        // NOT_FOLLOWED without a call to requestChannelFollowState.
        assertEquals(FollowState.UPDATING, account.getChannelFollowState("erin"));
        await(() -> account.getChannelFollowState("erin") == FollowState.NOT_FOLLOWED);
        // The stale token is refused for the follow. The account refreshes with alice-refresh and
        // sends the follow again, ending in FOLLOWED under a new token.
        account.followChannel("erin", TwitchNavigation.Destinations.Stream, false);
        await(() -> account.getChannelFollowState("erin") == FollowState.FOLLOWED);
        assertFalse(account.getAccessToken().equals("stale-token"));
        assertEquals("alice", WebServer.get().data().tokenUser(account.getAccessToken()).optString("name"));
        // Exactly one follow row, so the retry after the refresh did not add a duplicate.
        assertEquals(1, WebServer.get().data().where("channel_follows", f -> f.optString("channel").equals("erin")).size());
    }

    @Test
    public void followAndUnfollowAChannelAndAGame() throws Exception {
        signIn("alice", "alice-token", "alice-refresh");
        // Both states are fetched before following, because a follow with an unknown state is
        // ignored.
        account.requestChannelFollowState("erin");
        account.requestGameFollowState("Dota 2");
        await(() -> account.getChannelFollowState("erin") == FollowState.NOT_FOLLOWED
                && account.getGameFollowState("Dota 2") == FollowState.NOT_FOLLOWED);
        account.followChannel("erin", TwitchNavigation.Destinations.Stream, false);
        account.followGame("Dota 2");
        await(() -> account.isFollowing("erin") && account.getGameFollowState("Dota 2") == FollowState.FOLLOWED);
        assertEquals(1, WebServer.get().data().where("channel_follows", f -> f.optString("channel").equals("erin")).size());
        assertEquals(1, WebServer.get().data().where("game_follows", f -> f.optString("game").equals("Dota 2")).size());

        account.unfollowChannel("erin", TwitchNavigation.Destinations.Stream, false);
        account.unfollowGame("Dota 2");
        await(() -> account.getChannelFollowState("erin") == FollowState.NOT_FOLLOWED
                && account.getGameFollowState("Dota 2") == FollowState.NOT_FOLLOWED);
        assertEquals(0, WebServer.get().data().where("channel_follows", f -> f.optString("channel").equals("erin")).size());
        assertEquals(0, WebServer.get().data().where("game_follows", f -> f.optString("game").equals("Dota 2")).size());
        // Each change passes through UPDATING first: the lookup, the follow and the unfollow each
        // give one pair of events.
        assertEquals(List.of("erin UPDATING", "erin NOT_FOLLOWED", "erin UPDATING", "erin FOLLOWED", "erin UPDATING", "erin NOT_FOLLOWED"),
                heard.stream().filter(s -> s.startsWith("erin")).toList());
    }

    @Test
    public void followNeedsAKnownStateAndRepliesForAnotherUserAreDropped() throws Exception {
        // A sign-in with an empty user name leaves isLoggedIn false.
        SignedIn.as("", "alice-token", "");
        assertFalse(account.isLoggedIn());
        signIn("alice", "alice-token", "alice-refresh");
        // No state is known for erin yet, so this follow is ignored; the empty heard below shows
        // that.
        account.followChannel("erin", TwitchNavigation.Destinations.Stream, false);
        // A follow reply for bob while alice is signed in is dropped without any event.
        account.onIsFollowingSuccess("erin", "bob", true);
        assertEquals(List.of(), heard);
        account.requestChannelFollowState("erin");
        // A follow sent while the state is still UPDATING does not reach the server either, as the
        // zero rows below show.
        account.followChannel("erin", TwitchNavigation.Destinations.Stream, false);
        await(() -> account.getChannelFollowState("erin") == FollowState.NOT_FOLLOWED);
        assertEquals(0, WebServer.get().data().where("channel_follows", f -> f.optString("channel").equals("erin")).size());
    }

    @Test
    public void sortOrderIsSavedAndApplied() throws Exception {
        signIn("alice", "alice-token", "alice-refresh");
        ListenerRegistry settings = ListenerRegistry.getInstance(context);
        List<SortOrder> told = new ArrayList<>();
        // The sort listener is called during setFollowSortOrder, so the check right after needs no
        // await.
        settings.addSortChangeListener(told::add);
        settings.setFollowSortOrder(SortOrder.LAST_BROADCAST);
        assertEquals(List.of(SortOrder.LAST_BROADCAST), told);
        // The data file's follows for alice, in the order the server gives for each sort.
        assertEquals(List.of("heidi", "carol", "bob"), followedChannels(settings.getSortOrder()));
        settings.setFollowSortOrder(SortOrder.ALPHABETICALLY);
        assertEquals(List.of("bob", "carol", "heidi"), followedChannels(settings.getSortOrder()));
    }

    /**
     * Loads the first 25 followed channels of alice in the given order. An error also ends the
     * wait, leaving the list empty, so the assertion fails instead of timing out.
     */
    private List<String> followedChannels(SortOrder order) throws InterruptedException {
        List<String> names = new ArrayList<>();
        boolean[] done = new boolean[1];
        ChannelLoader.getInstance(context).requestFollowedChannels(account, "alice", order, 0, 25, new ChannelsListener() {
            public void onChannelsLoaded(List<FollowedChannelModel> channels, int total) {
                channels.forEach(c -> names.add(c.getName()));
                done[0] = true;
            }

            public void onChannelsError(ApiError error) {
                done[0] = true;
            }
        });
        await(() -> done[0]);
        return names;
    }

    @Test
    public void analyticsEventsReachTheTrackHost() throws Exception {
        AnalyticsTracker tracker = AnalyticsTracker.getInstance(context, account);
        tracker.trackChannelsPageView("drawer", "top");
        JSONObject[] event = new JSONObject[1];
        // The assignment inside the condition stores the event once the server has it; await keeps
        // polling while trackedEvent returns null.
        await(() -> (event[0] = trackedEvent("pageview")) != null);
        JSONObject properties = event[0].getJSONObject("properties");
        assertEquals("drawer", properties.getString("medium"));
        assertEquals("channels", properties.getString("content_type"));
        // The event must carry the tracker's own distinct id.
        assertEquals(tracker.getDistinctId(), properties.getString("distinct_id"));
        assertEquals("2018.06", properties.getString("app_version"));
    }

    /** Install attribution: a conversion of the install tracker that the library hands the app sends an install event with its campaign. */
    @Test
    public void conversionSendsAnInstallEventWithItsCampaign() throws Exception {
        ((TwitchApplication) context).a("{\"events\":[{\"meta\":{\"tracker\":{\"name\":\"android-twitch-install\"}}}],"
                + "\"hits\":[{\"meta\":{\"tracker\":{\"name\":\"winter-chess\"}},\"custom_parameters\":{\"referrer\":\"https://chess.example/\"}}]}");
        // The assertions below show that the campaign is the tracker name of the hit, not of the
        // install event, and that the referrer comes from the hit's custom_parameters.
        JSONObject[] event = new JSONObject[1];
        await(() -> (event[0] = trackedEvent("install")) != null);
        assertEquals("winter-chess", event[0].getJSONObject("properties").getString("campaign"));
        assertEquals("https://chess.example/", event[0].getJSONObject("properties").getString("referrer"));
    }

    /** The first event of that name the track host kept. */
    private static JSONObject trackedEvent(String name) {
        // Scans the events the server has kept so far, in order, and returns the first whose event
        // name matches.
        JSONArray events = WebServer.get().data().array("track_events");
        for (int i = 0; i < events.length(); i++) {
            if (name.equals(events.optJSONObject(i).optString("event"))) {
                return events.optJSONObject(i);
            }
        }
        return null;
    }
}
