/*
 * Runs the app from its launcher entry and checks the browse screens against the web server's JSON
 * data: top games and channels, search, the following tabs and a channel's page. Tests add entries
 * to the server's arrays to force a second page, or set a list failing with failRequestsOf to
 * check that a failed page is asked for again. The app loads on background threads, so every check
 * goes through waitFor, which alternates idling the main looper with real sleeps until a condition
 * holds. Views are found by walking the visible view tree, and list contents are read from the
 * adapters' models by reflection.
 */
package tv.twitch.android.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import host.Servers;
import host.web.WebData;
import host.web.WebServer;
import tv.twitch.android.Models.StreamModel;
import tv.twitch.android.adapters.core.ModelViewAdapter;
import tv.twitch.android.apps.LandingActivity;
import tv.twitch.android.apps.SplashScreenActivity;
import tv.twitch.android.apps.TwitchPlayerActivity;
import tv.twitch.android.viewer.R;
import tv.twitch.tracking.TrackingLocation;

/** The browse screens run from the app's start against the stand-in web server. */
@RunWith(RobolectricTestRunner.class)
public class BrowseScreensTest {
    /**
     * The landing screen the last start built; root, grid and waitFor read through it.
     */
    private Activity landing;

    @Before
    public void setUp() throws Exception {
        Servers.startAll();
        WebServer.get().reload(WebData.defaultFile());
        tv.twitch.android.apps.PhoneAppTest.newImageLoader();
    }

    /** Lets the pictures in flight arrive: Volley's image loader posts one batch at a time and waits for it forever. */
    @After
    public void tearDown() throws Exception {
        settle();
    }

    // ---- helpers ----

    /** Launcher → splash → the landing screen it starts; extras as the app's navigation writes them. */
    private Activity start(Intent extras) {
        // Built as the launcher sends it, so the splash screen takes its launch path.
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(RuntimeEnvironment.getApplication(), SplashScreenActivity.class.getName());
        Activity splash = Robolectric.buildActivity(SplashScreenActivity.class, launch).setup().get();
        // The splash screen is not run further; its started intent is taken and the landing screen
        // is built from it directly.
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(LandingActivity.class.getName(), next.getComponent().getClassName());
        // Extras go into the splash's intent, so the landing screen has them from creation.
        if (extras != null) {
            next.putExtras(extras);
        }
        landing = Robolectric.buildActivity(LandingActivity.class, next).setup().get();
        return landing;
    }

    private static Intent destination(TrackingLocation where, String key, String value) {
        // The destination is passed as the enum's ordinal under DestinationOrdinal, plus one
        // extra; a null value still puts the key.
        return new Intent().putExtra("DestinationOrdinal", where.ordinal()).putExtra(key, value);
    }

    private void waitFor(BooleanSupplier done) throws InterruptedException {
        waitFor(root(), done);
    }

    private static void waitFor(View shown, BooleanSupplier done) throws InterruptedException {
        // Up to 600 rounds of 50 ms looper time and a 20 ms sleep, about 12 s real: the sleep lets
        // background threads deliver, the idling runs what they posted.
        for (int i = 0; i < 600 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
        // On timeout the message lists the visible texts, showing what was on screen instead.
        assertTrue("timed out; the screen shows " + texts(shown), done.getAsBoolean());
    }

    private static void settle() throws InterruptedException {
        // A fixed 20 rounds, about 400 ms real and 1 s looper time, for work that has no condition
        // to wait on.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
    }

    private View root() {
        return landing.getWindow().getDecorView();
    }

    private static void views(View view, Class<?> type, List<View> out) {
        // Hidden or gone subtrees are skipped whole, so neither they nor their children are
        // counted.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // A match is added before its children, giving depth-first order.
        if (type.isInstance(view)) {
            out.add(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                views(((ViewGroup) view).getChildAt(i), type, out);
            }
        }
    }

    /** The visible texts under a view. */
    private static List<String> texts(View under) {
        List<View> found = new ArrayList<>();
        views(under, TextView.class, found);
        List<String> out = new ArrayList<>();
        for (View v : found) {
            out.add(((TextView) v).getText().toString());
        }
        return out;
    }

    /** The visible grid or list whose view id is the given one. */
    private AbsListView grid(int id) {
        // Returns the first visible list with the id, or null, which count treats as 0 so waitFor
        // can poll before the grid exists.
        List<View> found = new ArrayList<>();
        views(root(), AbsListView.class, found);
        for (View v : found) {
            if (v.getId() == id) {
                return (AbsListView) v;
            }
        }
        return null;
    }

    private static int count(AbsListView grid) {
        // A null grid or adapter counts as 0, so polls don't throw while the screen is being
        // built.
        return grid == null || grid.getAdapter() == null ? 0 : grid.getAdapter().getCount();
    }

    /** Names of the models a grid holds, in order. */
    private static List<String> names(AbsListView grid) {
        List<String> out = new ArrayList<>();
        Adapter adapter = grid.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Each item wraps its model; a stream is named by its channel.
            Object model = ((ModelViewAdapter) adapter.getItem(i)).getModel();
            if (model instanceof StreamModel) {
                model = ((StreamModel) model).getChannel();
            }
            try {
                // The models share no type with getName here, so it is called by reflection; a
                // model without it ends the test with IllegalStateException.
                out.add((String) model.getClass().getMethod("getName").invoke(model));
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
        return out;
    }

    private static void click(AbsListView grid, int position) {
        // No item view is passed; the click listener gets only the position and item id.
        grid.performItemClick(null, position, grid.getItemIdAtPosition(position));
    }

    private static void scrollToEnd(AbsListView grid) throws InterruptedException {
        // Selects the last item and lays out at a fixed 320 × 470, so the grid's scroll listeners
        // see the end reached and the next page is asked for.
        grid.setSelection(grid.getAdapter().getCount() - 1);
        grid.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(470, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 320, 470);
    }


    /**
     * While the data's list under key holds an entry that is no object, the stand-in server
     * answers the requests that read that list with 500 (a failed request); false takes it out.
     */
    private static void failRequestsOf(String key, boolean fail) {
        // Holds the server object's lock, the same one the channel test takes to hold back
        // answers, so a request never reads the list mid-change.
        synchronized (WebServer.get()) {
            JSONArray list = WebServer.get().data().array(key);
            if (fail) {
                // Appended at the end, so the later remove of the last index takes exactly it out;
                // calls must pair true and then false.
                list.put(42);
            } else {
                list.remove(list.length() - 1);
            }
        }
    }

    /** Waits until a request that failed has shown its network error (a toast). */
    private void waitForErrorAfter(int toastsBefore) throws InterruptedException {
        // Compares with a count taken before the request, so toasts from earlier steps don't end
        // the wait.
        waitFor(() -> ShadowToast.shownToastCount() > toastsBefore);
    }

    /**
     * Scrolls to the end while the next page's request fails (the list under key answers 500) and
     * waits for its network error; then scrolls back to the top and to the end again, with the
     * request answered, so the paging listener asks once more.
     */
    private void failAPageThenAskAgain(AbsListView grid, String key) throws InterruptedException {
        failRequestsOf(key, true);
        // Counted before scrolling, so only this page's error ends the wait.
        int toasts = ShadowToast.shownToastCount();
        scrollToEnd(grid);
        waitForErrorAfter(toasts);
        failRequestsOf(key, false);
        // Back to the top and laid out again, so the next scroll to the end is a fresh arrival
        // there.
        grid.setSelection(0);
        grid.layout(0, 0, 320, 470);
        scrollToEnd(grid);
    }

    // ---- jobs ----

    @Test
    public void topGamesPageOnScrollAndAGameOpensItsLiveChannels() throws Exception {
        // 30 extra games on top of the default data: the first page shows 25, the next brings 37,
        // so the default data holds 7 games.
        for (int i = 0; i < 30; i++) {
            WebServer.get().data().array("games").put(new JSONObject().put("_id", 200 + i).put("name", "Extra " + i));
        }
        start(null);
        waitFor(() -> count(grid(R.id.games_gridview)) == 25);
        scrollToEnd(grid(R.id.games_gridview));
        waitFor(() -> count(grid(R.id.games_gridview)) == 37);

        AbsListView games = grid(R.id.games_gridview);
        // Clicks by name, since the order comes from the server.
        click(games, names(games).indexOf("Chess"));
        // Chess has two live channels in the default data, alice's among them.
        waitFor(() -> count(grid(R.id.channels_gridview)) == 2);
        assertTrue(texts(root()).contains("alice"));

        // Back returns to the games list; the grid is looked up again rather than reusing the
        // earlier reference.
        landing.onBackPressed();
        settle();
        games = grid(R.id.games_gridview);
        click(games, names(games).indexOf("Puzzle Quest"));
        settle();
        // A game with no live channels shows the no-results text built from its name.
        assertTrue(texts(root()).toString(), texts(root()).contains(landing.getString(R.string.landing_no_results_for_game, "Puzzle Quest")));
    }

    @Test
    public void topChannelsPageOnScrollAndAChannelOpensItsStream() throws Exception {
        // 25 more channels with streams: first page 25, second 31, so the default data lists 6
        // channels.
        for (int i = 0; i < 25; i++) {
            WebServer.get().data().array("channels").put(new JSONObject().put("_id", 3000 + i).put("name", "extra" + i));
            WebServer.get().data().array("streams").put(new JSONObject().put("_id", 9100 + i).put("channel", "extra" + i).put("viewers", i));
        }
        // The destination opens the channels list instead of the games screen start(null) shows.
        start(destination(TrackingLocation.ChannelsList, "referrer", null));
        waitFor(() -> count(grid(R.id.channels_gridview)) == 25);
        AbsListView channels = grid(R.id.channels_gridview);
        // bob comes first, and clicking position 0 below must open the player with bob's stream.
        assertEquals("bob", names(channels).get(0));
        scrollToEnd(channels);
        waitFor(() -> count(grid(R.id.channels_gridview)) == 31);

        click(grid(R.id.channels_gridview), 0);
        // The player starts as a new activity with the StreamModel as a parcelable extra.
        Intent player = shadowOf(landing).getNextStartedActivity();
        assertEquals(TwitchPlayerActivity.class.getName(), player.getComponent().getClassName());
        assertEquals("bob", ((StreamModel) player.getParcelableExtra("stream")).getChannel().getName());
    }

    @Test
    public void topGamesAndChannelsAskAgainForAPageThatFailed() throws Exception {
        for (int i = 0; i < 30; i++) {
            WebServer.get().data().array("games").put(new JSONObject().put("_id", 200 + i).put("name", "Extra " + i));
            WebServer.get().data().array("channels").put(new JSONObject().put("_id", 3000 + i).put("name", "extra" + i));
            WebServer.get().data().array("streams").put(new JSONObject().put("_id", 9100 + i).put("channel", "extra" + i).put("viewers", i));
        }
        start(null);
        waitFor(() -> count(grid(R.id.games_gridview)) == 25);
        // The failed games page, once asked again, brings the same 37 as an unfailed load.
        failAPageThenAskAgain(grid(R.id.games_gridview), "games");
        waitFor(() -> count(grid(R.id.games_gridview)) == 37);

        // Finished so the second start builds a fresh landing screen for the channels list.
        landing.finish();
        start(destination(TrackingLocation.ChannelsList, "referrer", null));
        waitFor(() -> count(grid(R.id.channels_gridview)) == 25);
        // The channels list pages from the streams data, so that list is the one failed; 36 is the
        // 6 default channels plus 30 extra.
        failAPageThenAskAgain(grid(R.id.channels_gridview), "streams");
        waitFor(() -> count(grid(R.id.channels_gridview)) == 36);
    }

    private static <T> T child(android.support.v4.app.Fragment parent, Class<T> type) {
        // The first child fragment of the type, or null while the pager has not made it.
        for (android.support.v4.app.Fragment f : parent.getChildFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        return null;
    }

    private static AbsListView gridIn(android.support.v4.app.Fragment f, int id) {
        // Null for a missing fragment or one without a view, so count gives 0 while polling.
        return f == null || f.getView() == null ? null : (AbsListView) f.getView().findViewById(id);
    }

    private android.support.v4.app.Fragment shown() {
        // The fragment currently in the landing layout's container.
        return ((LandingActivity) landing).getSupportFragmentManager().findFragmentById(R.id.landing_layout);
    }

    /** The search screen, chosen in the drawer. */
    private SearchFragment openSearch() throws InterruptedException {
        start(null);
        settle();
        AbsListView drawer = (AbsListView) landing.findViewById(android.R.id.list);
        // Clicks the browse entry whose row text is the search label; reading rows with
        // getChildAt(i) matches positions only while every row is laid out.
        for (int i = 0; i < drawer.getCount(); i++) {
            if (drawer.getAdapter().getItem(i) instanceof tv.twitch.android.adapters.navigation.BrowseAdapterItem
                    && texts(drawer.getChildAt(i)).contains(landing.getString(R.string.search))) {
                click(drawer, i);
            }
        }
        settle();
        // After settling, the fragment shown is the search screen.
        return (SearchFragment) shown();
    }

    @Test
    public void searchFindsChannelsGamesAndPeopleByPartOfTheirNames() throws Exception {
        SearchFragment search = openSearch();
        // One query fills all three tabs, in pager order: channels, games, people.
        search.onQueryTextChange("ra");
        android.support.v4.view.ViewPager pager = (android.support.v4.view.ViewPager) search.getView().findViewById(R.id.view_pager);
        List<List<String>> found = new ArrayList<>();
        for (int tab = 0; tab < 3; tab++) {
            // The tab is looked up on each poll, since the pager may make it only after the
            // switch.
            pager.setCurrentItem(tab);
            final int t = tab;
            waitFor(() -> count(gridIn(tabAt(search, t), R.id.search_list)) > 0);
            found.add(texts(gridIn(tabAt(search, t), R.id.search_list)));
        }
        // Part-of-name matching: each expected name contains ra and each excluded name does not.
        assertTrue(found.toString(), found.get(0).contains("Frank") && !found.get(0).contains("Alice"));
        assertTrue(found.toString(), found.get(1).contains("Minecraft") && !found.get(1).contains("Chess"));
        assertTrue(found.toString(), found.get(2).contains("Grace") && !found.get(2).contains("Bob"));
    }

    @Test
    public void searchAsksAgainForAPageThatFailedAndDropsPeopleOfAnEarlierQuery() throws Exception {
        for (int i = 0; i < 30; i++) {
            WebServer.get().data().array("channels").put(new JSONObject().put("_id", 3000 + i).put("name", "extra" + i));
            WebServer.get().data().array("streams").put(new JSONObject().put("_id", 9100 + i).put("channel", "extra" + i).put("viewers", i));
        }
        SearchFragment search = openSearch();
        search.onQueryTextChange("extra");
        android.support.v4.view.ViewPager pager = (android.support.v4.view.ViewPager) search.getView().findViewById(R.id.view_pager);
        // The list whose failure breaks each tab's pages: channel search reads streams, people
        // search reads channels; games, at index 1, is not looped over.
        String[] failing = {"streams", null, "channels"};
        for (int tab : new int[] {0, 2}) {
            pager.setCurrentItem(tab);
            AbsListView list = gridIn(tabAt(search, tab), R.id.search_list);
            // First page 25, then 30 after the retried page.
            waitFor(() -> count(list) == 25);
            failAPageThenAskAgain(list, failing[tab]);
            waitFor(() -> count(list) == 30);
        }

        // The people of "extra" come back late, between the people and the streams of "grace".
        search.onQueryTextChange("grace");
        tv.twitch.android.fragments.search.PeopleSearchFragment people =
                (tv.twitch.android.fragments.search.PeopleSearchFragment) tabAt(search, 2);
        AbsListView list = gridIn(people, R.id.search_list);
        // grace matches exactly one person.
        waitFor(() -> count(list) == 1);
        List<tv.twitch.android.Models.PersonModel> late = new ArrayList<>();
        late.add(new tv.twitch.android.Models.PersonModel(new JSONObject().put("name", "extra0"), landing));
        // Feeds the people of the earlier query extra as a late reply, then grace's streams reply;
        // the list must keep only grace's one person.
        people.onPeopleLoaded(late, 30, "extra");
        people.onPeopleStreamsLoaded(new java.util.HashMap(), "grace");
        assertEquals(1, count(list));
    }

    private static android.support.v4.app.Fragment tabAt(SearchFragment search, int position) {
        Class<?>[] order = {tv.twitch.android.fragments.search.ChannelsSearchFragment.class,
                tv.twitch.android.fragments.search.GamesSearchFragment.class,
                tv.twitch.android.fragments.search.PeopleSearchFragment.class};
        return (android.support.v4.app.Fragment) child(search, order[position]);
    }

    @Test
    public void followingShowsLiveFollowsAllChannelsInSortOrderAndFollowedGames() throws Exception {
        // Signs in as alice so the following screen has a user whose follows it loads.
        tv.twitch.android.util.SignedIn.as("alice", "alice-token", "alice-refresh");
        start(destination(TrackingLocation.Following, "referrer", null));
        android.support.v4.app.Fragment following = shown();
        tv.twitch.android.fragments.following.FollowingActivityFragment live =
                child(following, tv.twitch.android.fragments.following.FollowingActivityFragment.class);
        // Both live grids must fill: two live channels and two live games.
        waitFor(() -> count(gridIn(live, R.id.live_channels_grid)) == 2 && count(gridIn(live, R.id.live_games_grid)) == 2);
        assertEquals("[bob, carol]", names(gridIn(live, R.id.live_channels_grid)).toString());

        android.support.v4.view.ViewPager pager = (android.support.v4.view.ViewPager) following.getView().findViewById(R.id.view_pager);
        pager.setCurrentItem(1);
        tv.twitch.android.fragments.following.FollowingChannelsFragment channels =
                child(following, tv.twitch.android.fragments.following.FollowingChannelsFragment.class);
        waitFor(() -> count(gridIn(channels, R.id.gridview)) == 3);
        assertEquals("[bob, carol, heidi]", names(gridIn(channels, R.id.gridview)).toString());
        // Changing the sort order through the registry reloads the channels tab; LAST_BROADCAST
        // here gives the reverse of the name order.
        tv.twitch.android.util.ListenerRegistry.getInstance(landing).setFollowSortOrder(tv.twitch.android.util.SortOrder.LAST_BROADCAST);
        waitFor(() -> names(gridIn(channels, R.id.gridview)).toString().equals("[heidi, carol, bob]"));

        pager.setCurrentItem(2);
        android.support.v4.app.Fragment games = child(following, tv.twitch.android.fragments.following.FollowingGamesFragment.class);
        waitFor(() -> count(gridIn(games, R.id.gridview)) == 3);
    }

    @Test
    public void followingListsAskAgainForWhatFailed() throws Exception {
        tv.twitch.android.util.SignedIn.as("alice", "alice-token", "alice-refresh");
        // Both follow lists fail from the start, so every request reading them answers 500.
        failRequestsOf("channel_follows", true);
        failRequestsOf("game_follows", true);
        int toasts = ShadowToast.shownToastCount();
        start(destination(TrackingLocation.Following, "referrer", null));
        android.support.v4.app.Fragment following = shown();
        tv.twitch.android.fragments.following.FollowingActivityFragment live =
                child(following, tv.twitch.android.fragments.following.FollowingActivityFragment.class);
        android.support.v4.view.ViewPager pager = (android.support.v4.view.ViewPager) following.getView().findViewById(R.id.view_pager);
        // The live games and live channels fail, then the tabs of all followed channels and games.
        waitFor(() -> ShadowToast.shownToastCount() >= toasts + 2);
        // Tabs 1 and 2 ask only once made, so each shows its own error after switching to it.
        for (int tab = 1; tab < 3; tab++) {
            int before = ShadowToast.shownToastCount();
            pager.setCurrentItem(tab);
            waitForErrorAfter(before);
        }
        // Lets pending work finish while the lists still fail.
        settle();
        failRequestsOf("channel_follows", false);
        failRequestsOf("game_follows", false);

        // Switching back asks again; the counts equal an unfailed load.
        pager.setCurrentItem(0);
        waitFor(() -> count(gridIn(live, R.id.live_channels_grid)) == 2 && count(gridIn(live, R.id.live_games_grid)) == 2);
        pager.setCurrentItem(1);
        waitFor(() -> count(gridIn(child(following, tv.twitch.android.fragments.following.FollowingChannelsFragment.class), R.id.gridview)) == 3);
        pager.setCurrentItem(2);
        waitFor(() -> count(gridIn(child(following, tv.twitch.android.fragments.following.FollowingGamesFragment.class), R.id.gridview)) == 3);
    }

    @Test
    public void followedChannelsTakeOnlyTheReplyOfTheCurrentSortOrder() throws Exception {
        tv.twitch.android.util.SignedIn.as("alice", "alice-token", "alice-refresh");
        // Starts alphabetical, set through the application context before any screen exists.
        tv.twitch.android.util.ListenerRegistry.getInstance(RuntimeEnvironment.getApplication()).setFollowSortOrder(tv.twitch.android.util.SortOrder.ALPHABETICALLY);
        start(destination(TrackingLocation.Following, "referrer", null));
        android.support.v4.app.Fragment following = shown();
        ((android.support.v4.view.ViewPager) following.getView().findViewById(R.id.view_pager)).setCurrentItem(1);
        tv.twitch.android.fragments.following.FollowingChannelsFragment channels =
                child(following, tv.twitch.android.fragments.following.FollowingChannelsFragment.class);
        waitFor(() -> count(gridIn(channels, R.id.gridview)) == 3);

        // The reply for the last-broadcast order waits on the main thread while the order goes back.
        tv.twitch.android.util.ListenerRegistry.getInstance(landing).setFollowSortOrder(tv.twitch.android.util.SortOrder.LAST_BROADCAST);
        // The looper is not idled during the sleep, so the reply stays queued until after the
        // order is set back.
        Thread.sleep(1500);
        tv.twitch.android.util.ListenerRegistry.getInstance(landing).setFollowSortOrder(tv.twitch.android.util.SortOrder.ALPHABETICALLY);
        waitFor(() -> count(gridIn(channels, R.id.gridview)) == 3);
        settle();
        // Only the alphabetical reply may apply; the last-broadcast one would give heidi, carol,
        // bob.
        assertEquals("[bob, carol, heidi]", names(gridIn(channels, R.id.gridview)).toString());
    }

    @Test
    public void closingThePlayerBeforeTheFollowingTabsAreMadeTracksNothing() throws Exception {
        tv.twitch.android.util.SignedIn.as("alice", "alice-token", "alice-refresh");
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(RuntimeEnvironment.getApplication(), SplashScreenActivity.class.getName());
        Activity splash = Robolectric.buildActivity(SplashScreenActivity.class, launch).setup().get();
        Intent next = shadowOf(splash).getNextStartedActivity().putExtras(destination(TrackingLocation.Following, "referrer", null));
        // Created and started, not yet laid out: the pager has made none of its tabs.
        LandingActivity created = Robolectric.buildActivity(LandingActivity.class, next).create().start().get();
        landing = created;
        // Sending the closed event before any following tab exists must not throw; the test passes
        // if nothing does.
        created.dispatchFragmentEvent(tv.twitch.android.fragments.PlayerEvent.PLAYER_CLOSED);
    }

    @Test
    public void channelPageShowsItsVideosByTabAndTheProfile() throws Exception {
        host.MediaHost.register();
        start(destination(TrackingLocation.Channel, "channelName", "bob"));
        android.support.v4.app.Fragment page = shown();
        // Videos per tab: 5 in activity, 2 highlights, 3 past broadcasts; activity shows both
        // kinds, 2 + 3 = 5.
        int[] expected = {5, 2, 3};
        for (int tab = 0; tab < 3; tab++) {
            ((android.support.v4.view.ViewPager) page.getView().findViewById(R.id.view_pager)).setCurrentItem(tab);
            final int t = tab;
            waitFor(() -> count(gridIn(vodsTab(page, t), R.id.vods_gridview)) == expected[t]);
        }

        android.support.v7.view.menu.MenuBuilder menu = new android.support.v7.view.menu.MenuBuilder(landing);
        // The menu is built by hand since no frame draws; the info item must be visible on a
        // channel page.
        landing.onCreatePanelMenu(android.view.Window.FEATURE_OPTIONS_PANEL, menu);
        assertTrue(menu.findItem(R.id.action_info).isVisible());
        // Its action view opens the profile drawer on the end edge.
        menu.findItem(R.id.action_info).getActionView().performClick();
        android.support.v4.widget.DrawerLayout drawers = ((LandingActivity) landing).getDrawerLayout();
        waitFor(() -> {
            drawers.computeScroll(); // the frame the host does not draw
            return drawers.isDrawerOpen(android.support.v4.view.GravityCompat.END);
        });

        AbsListView videos = gridIn(vodsTab(page, 2), R.id.vods_gridview);
        click(videos, 0);
        Intent open = shadowOf(landing).getNextStartedActivity();
        // A landing screen on top takes a new intent only for cast media (onNewIntent): the video needs a new one.
        assertEquals(0, open.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // The started intent is built into a second landing screen, whose video controller must
        // carry the clicked video's id.
        LandingActivity second = Robolectric.buildActivity(LandingActivity.class, open).setup().get();
        assertEquals("v504", second.getVideoController().getArguments().getString("vodId"));
        second.finish();

        tv.twitch.android.fragments.profile.ProfileFragment profile = (tv.twitch.android.fragments.profile.ProfileFragment)
                ((LandingActivity) landing).getSupportFragmentManager().findFragmentById(R.id.profile_drawer);
        View view = profile.getView();
        // Waits inside the profile drawer's view for the bio and a 2, and reports that view's
        // texts on timeout.
        waitFor(view, () -> texts(view).contains("Bob streams Minecraft.") && texts(view).contains("2"));
        assertEquals("Bob", ((TextView) view.findViewById(R.id.profile_header)).getText().toString());
        assertEquals("https://static-cdn.jtvnw.net/jtv_user_pictures/bob-profile_banner-480x120.png",
                ((tv.twitch.android.widget.NetworkImageWidget) view.findViewById(R.id.profile_banner_image)).getImageURL());
        String panels = shadowOf((android.webkit.WebView) view.findViewById(R.id.panels_webview)).getLastLoadDataWithBaseURL().data;
        // The panels keep their order in the web view's HTML.
        assertTrue(panels, panels.indexOf("About me") < panels.indexOf("Schedule"));
        List<View> tabs = new ArrayList<>();
        views(view.findViewById(R.id.profile_tabs_inline), TextView.class, tabs);
        // Clicks the tab whose label is the chat string.
        for (View tab : tabs) {
            if (((TextView) tab).getText().toString().equals(landing.getString(R.string.profile_chat))) {
                tab.performClick();
            }
        }
        // The spacer shows first; the scroll animation then brings up the chat pane.
        waitFor(view, () -> view.findViewById(R.id.scrollview_spacer).getVisibility() == View.VISIBLE);
        View scroll = view.findViewById(R.id.profile_scroll_view);
        // The host draws no frames: each wait step runs what a frame would, the scroll animation.
        waitFor(view, () -> {
            scroll.computeScroll();
            return view.findViewById(R.id.chat_pane).getVisibility() == View.VISIBLE;
        });
    }

    /** Waits until the channel page has its tabs (the channel has loaded). */
    private void waitForTabs(android.support.v4.app.Fragment page) throws InterruptedException {
        waitFor(() -> page.getView() != null
                && ((android.support.v4.view.ViewPager) page.getView().findViewById(R.id.view_pager)).getAdapter() != null);
        settle();
    }

    /** The videos tab at a position: activity (both kinds), highlights, past broadcasts. */
    private static android.support.v4.app.Fragment vodsTab(android.support.v4.app.Fragment page, int position) {
        // Position 0 takes the fragment with both flags; 1 one without past broadcasts and 2 one
        // without highlights, neither having both.
        for (android.support.v4.app.Fragment f : page.getChildFragmentManager().getFragments()) {
            boolean highlights = f.getArguments().getBoolean("showHighlights");
            boolean past = f.getArguments().getBoolean("showPastBroadcasts");
            // E.g. highlights true, past false: position 0 fails (true ≠ false), position 1 passes
            // (false = false and not past), position 2 fails on highlights.
            if ((position == 0) == (highlights && past) && (position != 1 || !past) && (position != 2 || !highlights)) {
                return f;
            }
        }
        return null;
    }

    @Test
    public void channelVideosAskAgainForAPageThatFailed() throws Exception {
        // 10 extra archives for bob: the activity tab's first page holds 10, then 15 after the
        // retry, with bob's 5 default videos.
        for (int i = 0; i < 10; i++) {
            WebServer.get().data().array("videos").put(new JSONObject().put("_id", "v60" + i).put("channel", "bob")
                    .put("title", "Extra " + i).put("broadcast_type", "archive").put("recorded_at", "2026-11-0" + i + "T10:00:00Z"));
        }
        start(destination(TrackingLocation.Channel, "channelName", "bob"));
        android.support.v4.app.Fragment page = shown();
        waitForTabs(page);
        waitFor(() -> count(gridIn(vodsTab(page, 0), R.id.vods_gridview)) == 10);
        AbsListView videos = gridIn(vodsTab(page, 0), R.id.vods_gridview);
        failAPageThenAskAgain(videos, "videos");
        waitFor(() -> count(videos) == 15);
    }

    @Test
    public void aChannelThatLoadsAfterItsPageWentUnderAnotherScreenShowsItsTabsOnReturn() throws Exception {
        android.support.v4.app.FragmentManager fm;
        // The server answers the channel only after the channel page has gone under another screen.
        synchronized (WebServer.get()) {
            start(destination(TrackingLocation.Channel, "channelName", "bob"));
            fm = ((LandingActivity) landing).getSupportFragmentManager();
            // Covers the channel page with the games list on the back stack, so popping later
            // shows the channel page again.
            fm.beginTransaction().replace(R.id.landing_layout, new GamesListFragment()).addToBackStack(null).commit();
            fm.executePendingTransactions();
        }
        // The games list loading shows the server answers again; settling lets the channel's reply
        // land while its page is covered.
        waitFor(() -> count(grid(R.id.games_gridview)) > 0);
        settle();
        // Returns to the channel page, which must build its tabs from the reply it got while
        // covered.
        fm.popBackStackImmediate();
        android.support.v4.app.Fragment page = shown();
        waitForTabs(page);
        waitFor(() -> count(gridIn(vodsTab(page, 0), R.id.vods_gridview)) == 5);
    }

    @Test
    public void aChannelWithNoVideosShowsTheNoResultsText() throws Exception {
        start(destination(TrackingLocation.Channel, "channelName", "carol"));
        settle();
        // carol has no videos, so the page shows the no-activity text.
        waitFor(() -> texts(root()).contains(landing.getString(R.string.channel_no_activity)));
    }
}
