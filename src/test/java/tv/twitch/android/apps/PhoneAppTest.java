/*
 * Drives the phone app the way a user would: each screen is entered through the splash activity
 * with a launcher or link intent. The test then idles the main looper and polls until the expected
 * texts appear. Every test starts from reloaded server data, a signed-out account and a fresh
 * image loader, and tearDown drains background downloads so the next test's queues start empty.
 * Helpers read the screen as lists of texts, either walking views or asking list adapters for
 * every row. Several checks read the server's data directly to confirm that a click reached it,
 * such as follows and tracked page views.
 */
package tv.twitch.android.apps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.widget.ListView;
import android.support.v7.view.menu.MenuBuilder;
import android.widget.Switch;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowDialog;

import java.io.OutputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.net.ssl.HttpsURLConnection;

import host.Servers;
import host.web.WebData;
import host.web.WebServer;
import tv.twitch.android.Models.ChannelModel;
import tv.twitch.android.NavigationDrawer.NavigationFragment;
import tv.twitch.android.adapters.navigation.BrowseAdapterItem;
import tv.twitch.android.adapters.navigation.BrowseSection;
import tv.twitch.android.fragments.AppSettingsFragment;
import tv.twitch.android.fragments.channels.ChannelsListFragment;
import tv.twitch.android.service.DownloadManager;
import tv.twitch.android.fragments.lockout.VodUpgradeDialog;
import tv.twitch.android.util.AccountManager;
import tv.twitch.android.util.FollowState;
import tv.twitch.android.util.ListenerRegistry;
import tv.twitch.android.util.ServerConfig;
import tv.twitch.android.util.SortOrder;
import tv.twitch.android.util.StartupHelper;
import tv.twitch.android.widget.NetworkImageWidget;
import tv.twitch.android.util.SignedIn;
import tv.twitch.android.viewer.R;

/** The phone app from its launcher and its links, against the stand-in servers. */
@RunWith(RobolectricTestRunner.class)
public class PhoneAppTest {

    @Before
    public void setUp() throws Exception {
        Servers.startAll();
        // Reloading the default data undoes follows, configuration edits and events recorded by
        // earlier tests.
        WebServer.get().reload(WebData.defaultFile());
        // Signs out so that a session saved by an earlier test does not change the drawer or the
        // menus.
        AccountManager.getInstance(RuntimeEnvironment.getApplication()).logout();
        newImageLoader();
    }

    /**
     * A new image loader each test: Volley's loader posts one batch at a time and waits for it
     * forever, and a batch posted as the last test ended was dropped with its looper's queue.
     */
    public static void newImageLoader() {
        // Clearing the static field by reflection drops the cache manager kept from an earlier
        // test; the method is public so other test classes can reset it too.
        ReflectionHelpers.setStaticField(tv.twitch.android.service.CacheManager.class, "instance", null);
    }

    @After
    public void tearDown() throws Exception {
        // The screens' pictures load two at a time: wait for one asked for last, so that no queue
        // of downloads is left for the tests that follow.
        NetworkImageWidget image = new NetworkImageWidget(RuntimeEnvironment.getApplication());
        // The time in the query makes each address new, so no cache can answer it and the request
        // waits in line behind the earlier ones.
        image.setImageURL("https://static-cdn.jtvnw.net/browse/row-b-120x120.png?after=" + System.nanoTime());
        // No view is passed, so a timeout reports an empty list of texts.
        await(() -> image.getDrawable() != null, null);
        // Likewise the start's configuration fetch: a request for the same address waits for it.
        boolean[] answered = new boolean[1];
        // Either answer, success or error, counts, since only the end of the queue matters.
        DownloadManager.getInstance(RuntimeEnvironment.getApplication()).addRequest(new DownloadManager.SimpleRequest(
                "https://api.twitch.tv/api/mobile/configuration", r -> answered[0] = true, e -> answered[0] = true));
        await(() -> answered[0], null);
    }

    /** Lets the main looper and Volley run until the condition holds. */
    private static void await(BooleanSupplier condition, View shown) throws InterruptedException {
        // The deadline is thirty seconds; idleFor advances the looper's clock by 50 ms and runs
        // posted and delayed tasks, while the real sleep lets network threads deliver.
        for (long end = System.currentTimeMillis() + 30000; System.currentTimeMillis() < end && !condition.getAsBoolean();) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
        // Checked once more after the loop, so a timeout fails with the texts of the given view in
        // its message.
        assertTrue("shown: " + texts(shown), condition.getAsBoolean());
    }

    /** Starts the splash screen with the intent and the activity it routes to. */
    private static Activity start(Intent intent) {
        // The intent is aimed at the splash screen whatever its action, as the system would do
        // after resolving it.
        intent.setClassName(RuntimeEnvironment.getApplication(), SplashScreenActivity.class.getName());
        Activity splash = Robolectric.buildActivity(SplashScreenActivity.class, intent).setup().get();
        // The splash must finish itself and start the next screen; that started intent is then
        // built and set up as a real activity.
        assertTrue(splash.isFinishing());
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertNotNull(next);
        return Robolectric.buildActivity(classOf(next), next).setup().get();
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> classOf(Intent intent) {
        try {
            // Loads the class named by the intent's component; an unknown name fails the test
            // instead of surfacing a checked exception.
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    private static Activity launcher() {
        // MAIN with LAUNCHER, as the home screen sends it.
        return start(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
    }

    private static Activity link(String uri) {
        // VIEW with BROWSABLE and the URI, as a browser sends it for a link.
        return start(new Intent(Intent.ACTION_VIEW, Uri.parse(uri)).addCategory(Intent.CATEGORY_BROWSABLE));
    }

    private static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        // Gone views and their children add nothing; invisible ones still count.
        if (view == null || view.getVisibility() == View.GONE) {
            return out;
        }
        // Texts are collected depth first in child order, so a parent's text comes before its
        // children's.
        if (view instanceof TextView) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out;
    }

    /** Every row of a list, laid out or not. */
    private static List<String> rows(ListView list) {
        List<String> out = new ArrayList<>();
        // Rows are built from the adapter with no view to reuse, so rows scrolled off or never
        // laid out are included; a missing adapter gives an empty list.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            out.addAll(texts(list.getAdapter().getView(i, null, list)));
        }
        return out;
    }

    private static ListView drawer(Activity landing) {
        // The drawer's list belongs to the navigation fragment held in the drawer container.
        return ((NavigationFragment) ((FragmentActivity) landing).getSupportFragmentManager()
                .findFragmentById(R.id.navigation_drawer)).getListView();
    }

    @Test
    public void launcherShowsSplashThenLandingWithTheGamesList() throws Exception {
        Activity landing = launcher();
        assertTrue(landing instanceof LandingActivity);
        View grid = landing.findViewById(R.id.games_gridview);
        // Games arrive from the server after start, so the grid is polled rather than read once.
        await(() -> texts(grid).contains("Minecraft"), grid);
        assertTrue(texts(grid).contains("Chess"));
        assertNotNull(drawer(landing));
    }

    @Test
    public void linksOpenAGamesChannelsThePlayerAndTheLanding() throws Exception {
        Activity game = link("twitch://game/Chess");
        View content = game.findViewById(R.id.landing_layout);
        // Lower-cased because the screen may show display names; the game's channels include one
        // streamer and leave out another who plays something else.
        await(() -> String.join("|", texts(content)).toLowerCase().contains("dave"), content);
        assertFalse(String.join("|", texts(content)).toLowerCase().contains("bob"));

        Intent splashIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("ttv://stream/alice"));
        splashIntent.setClassName(RuntimeEnvironment.getApplication(), SplashScreenActivity.class.getName());
        // Built directly instead of through start, because this link may start more than one
        // activity.
        Activity splash = Robolectric.buildActivity(SplashScreenActivity.class, splashIntent).setup().get();
        Intent player = null;
        // Drains every started intent and keeps the last one aimed at the player.
        for (Intent next; (next = shadowOf(splash).getNextStartedActivity()) != null;) {
            player = next.getComponent().getClassName().equals(TwitchPlayerActivity.class.getName()) ? next : player;
        }
        assertEquals("alice", player.getStringExtra("streamName"));
        // The referrer marks the player as opened from a link.
        assertEquals("deeplink", player.getStringExtra("referrer"));

        Activity landing = link("twitch://open");
        // A link with no target still ends on the landing screen with the games grid.
        await(() -> texts(landing.findViewById(R.id.games_gridview)).contains("Chess"), landing.findViewById(R.id.games_gridview));
    }

    @Test
    public void drawerHasSectionsFeaturedGamesAndChannelsAndTheAccountRows() throws Exception {
        Activity landing = launcher();
        ListView list = drawer(landing);
        // Waits until both the featured channels and the games have loaded into the drawer.
        await(() -> rows(list).contains("Alice") && rows(list).contains("Minecraft"), list);
        List<String> shown = rows(list);
        assertTrue(shown.toString(), shown.containsAll(List.of("Games", "Channels", "Search", "Erin", "Bob", "Chess")));
        // When signed out there is no Following section, and the login and sign-up buttons show.
        assertFalse(String.join("|", shown).contains("Following"));
        assertEquals(View.VISIBLE, landing.findViewById(R.id.navigation_login).getVisibility());
        assertEquals(View.VISIBLE, landing.findViewById(R.id.signup_button).getVisibility());
        // The drawer's rows start below the action bar, which lies over the landing screen.
        int[] at = new int[2];
        list.getLocationInWindow(at);
        // The list's top in the window must be at least the action bar's height.
        assertTrue(at[1] >= ((AppCompatActivity) landing).getSupportActionBar().getHeight());
        // position finds the row by its text; clicking it starts the player with that channel as a
        // parcelable extra.
        list.performItemClick(null, position(list, "Erin"), 0);
        Intent player = shadowOf(landing).getNextStartedActivity();
        assertEquals("erin", ((ChannelModel) player.getParcelableExtra("channel")).getName());

        // Signing in and launching again must add the Following section with a row reading 3, and
        // must hide the login button.
        SignedIn.as("alice", "alice-token", "alice-refresh");
        Activity signedIn = launcher();
        ListView signedInList = drawer(signedIn);
        await(() -> String.join("|", rows(signedInList)).contains("Following") && rows(signedInList).contains("3"), signedInList);
        assertEquals(View.GONE, signedIn.findViewById(R.id.navigation_login).getVisibility());
    }

    @Test
    public void adSettingsOpenTheirDialogOverTheScreenShown() throws Exception {
        FragmentActivity landing = (FragmentActivity) launcher();
        // Opens the channels section first so the dialog has a screen beneath it.
        new BrowseAdapterItem(landing, BrowseSection.CHANNELS).onItemClick(null);
        // Fragment commits are posted, so the looper is idled after each click.
        shadowOf(Looper.getMainLooper()).idle();
        new BrowseAdapterItem(landing, BrowseSection.AD_SETTINGS).onItemClick(null);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowDialog.getLatestDialog() instanceof AdSettingsDialog);
        // The dialog is shown over the channels list without replacing it.
        assertTrue(landing.getSupportFragmentManager().findFragmentById(R.id.landing_layout) instanceof ChannelsListFragment);
    }

    /** The options menu as the activity and its fragments build it. */
    private static Menu menu(Activity activity) {
        // MenuBuilder gives an empty menu that the activity and its fragments inflate into, as
        // when the options panel is first built.
        Menu menu = new MenuBuilder(activity);
        activity.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
        return menu;
    }

    @Test
    public void menuOpensSettingsTheLegalPageAndLicenses() throws Exception {
        FragmentActivity landing = (FragmentActivity) launcher();
        Menu menu = menu(landing);
        // The settings fragment appears under its tag only after the posted commit runs.
        assertTrue(landing.onOptionsItemSelected(menu.findItem(R.id.settings_menu_item)));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(landing.getSupportFragmentManager().findFragmentByTag("AppSettings") instanceof AppSettingsFragment);

        assertTrue(landing.onOptionsItemSelected(menu.findItem(R.id.legal_menu_item)));
        Intent legal = shadowOf(landing).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, legal.getAction());
        // The legal item starts a VIEW intent for a page whose address ends in /legal.
        assertTrue(legal.getDataString().endsWith("/legal"));

        assertTrue(landing.onOptionsItemSelected(menu.findItem(R.id.licenses_menu_item)));
        assertTrue(ShadowDialog.getLatestDialog() instanceof LicensesDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        String licenses = ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.licenses_text)).getText().toString();
        // The dialog must list the bundled libraries with their licenses in exactly this order and
        // wording.
        assertTrue(licenses, licenses.contains("OkHttp 3.12.13, Okio 1.15.0 — Apache License 2.0\nJava-WebSocket 1.3.4 — MIT License"));
    }

    @Test
    public void startUpConfigurationAskingForAnUpgradeLocksTheLandingOut() throws Exception {
        // Edits the server's configuration before start: maintenance on, and a mandatory upgrade
        // of the video type.
        WebServer.get().data().root.getJSONObject("mobile_configuration").put("maintenance", true)
                .put("mandatory_upgrade", new JSONObject().put("package", "tv.example.viewer").put("type", "vod"));
        // The startup fetch must finish before launch, because the landing screen decides on the
        // upgrade dialog when it starts.
        StartupHelper.getInstance(RuntimeEnvironment.getApplication()).start();
        ServerConfig config = ServerConfig.getInstance(RuntimeEnvironment.getApplication());
        await(() -> config.getMandatoryUpgrade() != null, null);
        FragmentActivity landing = (FragmentActivity) launcher();
        shadowOf(Looper.getMainLooper()).idle();
        // An upgrade of the video type is shown as VodUpgradeDialog under its tag, which locks the
        // landing screen out.
        assertTrue(landing.getSupportFragmentManager().findFragmentByTag("MandatoryUpgradeTag") instanceof VodUpgradeDialog);
    }

    /** What the user does on the authorize page: the redirect the server answers with. */
    private static String authorize(String login, String password) throws Exception {
        HttpsURLConnection http = (HttpsURLConnection) new URL("https://api.twitch.tv/kraken/oauth2/authorize").openConnection();
        // Redirects are not followed, so the 302 and its Location, the app's redirect with the
        // authorization result, come back to the caller.
        http.setInstanceFollowRedirects(false);
        http.setRequestMethod("POST");
        http.setDoOutput(true);
        try (OutputStream out = http.getOutputStream()) {
            // Login and password go into the form as given, without URL encoding, so they must be
            // plain values.
            out.write(("client_id=android-viewer&response_type=code&redirect_uri=twitch%3A%2F%2Fwww.twitch.tv&scope=user_read&login="
                    + login + "&password=" + password).getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(302, http.getResponseCode());
        return http.getHeaderField("Location");
    }

    @Test
    public void logInFromTheDrawersButtonAndOutFromTheProfile() throws Exception {
        Activity landing = launcher();
        ListView list = drawer(landing);
        landing.findViewById(R.id.login_button).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof OAuthDialog);
        WebView web = dialog.findViewById(R.id.oauthWebView);
        // Feeds the redirect to the dialog's WebViewClient as if the page had navigated there;
        // true means the client took the URL over from the WebView.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, authorize("alice", "alice-pass")));
        await(() -> String.join("|", rows(list)).contains("Following"), list);
        assertTrue(rows(list).contains("Alice"));
        assertEquals(View.GONE, landing.findViewById(R.id.navigation_login).getVisibility());

        // Row 0 is the account row, which opens the profile drawer holding the logout button.
        list.performItemClick(null, 0, 0);
        await(() -> landing.findViewById(R.id.logout_button) != null && landing.findViewById(R.id.logout_button).getVisibility() == View.VISIBLE,
                landing.findViewById(R.id.profile_drawer));
        landing.findViewById(R.id.logout_button).performClick();
        await(() -> !String.join("|", rows(list)).contains("Following"), list);
        // Logging out must clear the session kept by the account manager as well as change the
        // drawer.
        assertFalse(AccountManager.getInstance(landing).isLoggedIn());
    }

    @Test
    public void followAndUnfollowAGameFromItsChannelsList() throws Exception {
        SignedIn.as("alice", "alice-token", "alice-refresh");
        // The space in the game name is percent-encoded in the link.
        Activity landing = link("twitch://game/Dota%202");
        View follow = menu(landing).findItem(R.id.action_follow).getActionView();
        // Reads the server's follow list, so the check proves the click reached the server.
        BooleanSupplier followed = () -> WebServer.get().data().array("game_follows").toString().contains("\"Dota 2\"");
        AccountManager account = AccountManager.getInstance(landing);
        // Two rounds: follow, then unfollow. Each round waits for the local follow state to match
        // its starting state before clicking, so no click is made before that state has loaded.
        for (boolean expected : new boolean[] {true, false}) {
            await(() -> account.getGameFollowState("Dota 2") == (expected ? FollowState.NOT_FOLLOWED : FollowState.FOLLOWED), follow);
            follow.performClick();
            await(() -> followed.getAsBoolean() == expected, follow);
        }
    }

    @Test
    public void settingsSaveTitlesAndTheFollowingSortOrder() throws Exception {
        SignedIn.as("alice", "alice-token", "alice-refresh");
        FragmentActivity landing = (FragmentActivity) launcher();
        ListView list = drawer(landing);
        await(() -> String.join("|", rows(list)).contains("Following"), list);
        // Opens the Following section, the screen the sort order applies to.
        list.performItemClick(null, position(list, "Following"), 0);
        shadowOf(Looper.getMainLooper()).idle();
        ListenerRegistry settings = ListenerRegistry.getInstance(landing);
        boolean titles = settings.isShowTitles();
        landing.onOptionsItemSelected(menu(landing).findItem(R.id.settings_menu_item));
        shadowOf(Looper.getMainLooper()).idle();
        View view = ((AppSettingsFragment) landing.getSupportFragmentManager().findFragmentByTag("AppSettings")).getView();
        ((Switch) view.findViewById(R.id.titles_switch)).setChecked(!titles);
        // Clicks the sort option that is not current; the click only selects it, so the next line
        // still reads the old order.
        view.findViewById(settings.getSortOrder() == SortOrder.ALPHABETICALLY ? R.id.last_live_sort : R.id.alphabetical_sort).performClick();
        SortOrder chosen = settings.getSortOrder() == SortOrder.ALPHABETICALLY ? SortOrder.LAST_BROADCAST : SortOrder.ALPHABETICALLY;
        // Apply saves the titles switch and the sort order together.
        view.findViewById(R.id.apply_settings_button).performClick();
        assertEquals(!titles, settings.isShowTitles());
        assertEquals(chosen, settings.getSortOrder());
    }

    @Test
    public void settingsDialogsOutliveARotation() throws Exception {
        ActivityController<LandingActivity> controller = Robolectric.buildActivity(LandingActivity.class).setup();
        // Opens both the settings fragment and the settings dialog, two classes that share a
        // simple name in different packages, before the rotation.
        AppSettingsFragment.showSettings(controller.get());
        tv.twitch.android.apps.AppSettingsFragment.showDialog(controller.get());
        shadowOf(Looper.getMainLooper()).idle();
        // recreate destroys and rebuilds the activity as a rotation does; the fragments come back
        // under their tags.
        controller.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        FragmentManager fragments = controller.get().getSupportFragmentManager();
        boolean titles = ListenerRegistry.getInstance(controller.get()).isShowTitles();
        // Each restored switch must show the saved setting.
        assertEquals(titles, ((Switch) fragments.findFragmentByTag("AppSettings").getView().findViewById(R.id.titles_switch)).isChecked());
        assertEquals(titles, ((Switch) fragments.findFragmentByTag(controller.get().getString(R.string.settings_title)).getView()
                .findViewById(R.id.settings_show_broadcast_info)).isChecked());
    }

    /**
     * Returns the index of the first row whose joined texts contain the text, or -1 when none
     * does.
     */
    private static int position(ListView list, String text) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (String.join("|", texts(list.getAdapter().getView(i, null, list))).contains(text)) {
                return i;
            }
        }
        return -1;
    }

    @Test
    public void aGamesChannelsScreenReportsItsPageView() throws Exception {
        link("twitch://game/Chess");
        // True once the server has recorded a pageview event whose properties mention the game
        // name in quotes.
        BooleanSupplier tracked = () -> {
            JSONArray events = WebServer.get().data().array("track_events");
            for (int i = 0; i < events.length(); i++) {
                JSONObject event = events.optJSONObject(i);
                if ("pageview".equals(event.optString("event")) && event.optJSONObject("properties").toString().contains("\"Chess\"")) {
                    return true;
                }
            }
            return false;
        };
        await(tracked, null);
    }
}
