/*
 * Exercises the video ad flow under Robolectric: whether a channel gets an ad, the ad tag that is
 * sent, parsing of VAST and ad-rule playlists, playback under the overlay, and the tracking and
 * FAN requests that follow. setUp resets the VideoAds singleton, signs the account out, clears
 * Turbo and saves a configuration with prerolls on. Each test then drives requests either through
 * a real AdPlayer over an overlay or through the recorder field, which notes callbacks in heard
 * and keeps delayed actions in posted. Responses arrive on other threads, so waits go through
 * await, and results are read back as JSON lists from server URLs: ad tag requests, tracking hits
 * and FAN calls.
 */
package tv.twitch.android.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.ViewStub;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import host.Servers;
import host.web.AdHandlers;
import host.web.WebData;
import host.web.WebServer;
import tv.twitch.android.Models.ChannelModel;
import tv.twitch.android.Models.ChannelPrivateMetaModel;
import tv.twitch.android.R;
import tv.twitch.android.apps.AdSettingsDialog;
import tv.twitch.android.service.receivers.VideoAdsPlaylistReceiver;
import tv.twitch.android.service.receivers.VideoAdsReceiver;
import tv.twitch.android.util.VAST.Ad;
import tv.twitch.android.util.VAST.LinearCreative;
import tv.twitch.android.util.VAST.Mediafile;
import tv.twitch.android.widget.AdOverlayListener;
import tv.twitch.android.widget.AdOverlayWidget;
import tv.twitch.android.widget.AdPlayer;

/** Video ads: eligibility, the VAST request, parsing, playing with the overlay, tracking and FAN hits, against the stand-in ad server. */
@RunWith(RobolectricTestRunner.class)
public class VideoAdsTest {
    private Context context;
    private AccountManager account;
    /**
     * Callback names in the order they arrive, from both the recorder and the overlay listener
     * built in adPlayer; await prints this list when it times out, to show which callbacks did
     * come.
     */
    private final List<String> heard = new ArrayList<>();

    /** A player that only records what it is told and keeps what it is asked to run later. */
    private final List<Runnable> posted = new ArrayList<>();
    /**
     * Passed to requestAd by request(). getPosition and getDuration always report 0, so nothing
     * here advances playback, and a delayed action runs only when a test takes it from posted and
     * calls run itself.
     */
    private final VideoAds.VideoAdsPlayer recorder = new VideoAds.VideoAdsPlayer() {
        public void playCreative(LinearCreative creative, VideoAds.VideoAdsManager manager) { heard.add("play"); }
        public int getPosition() { return 0; }
        public int getDuration() { return 0; }
        public void updateProgress(int position, int duration) { }
        public void onAdsError(VideoAds.VideoAdsManager manager) { heard.add("adsError"); }
        public void onAdsReady(VideoAds.VideoAdsManager manager) { heard.add("adsReady"); }
        public void onAdFinished(VideoAds.VideoAdsManager manager) { }
        // Keeps the action rather than scheduling it, so the eligibility test can count the break
        // callbacks a request sets up and choose which one to run.
        public void postDelayed(Runnable action, long delayMillis) { posted.add(action); }
    };

    @Before
    public void setUp() throws Exception {
        Servers.startAll();
        // Reloads the default data at the start of every test, so entries a test removes or adds
        // (the swapped wrapper, the extra users) do not reach the next test.
        WebServer.get().reload(WebData.defaultFile());
        AdHandlers.registerMedia(WebServer.get().data());
        context = RuntimeEnvironment.getApplication();
        // Clears the VideoAds singleton so that a completion recorded in one test, which spaces
        // later prerolls, cannot make a preroll in the next test return null.
        ReflectionHelpers.setStaticField(VideoAds.class, "instance", null);
        account = AccountManager.getInstance(context);
        // Every test starts signed out with no Turbo token; tests that need either one write it to
        // the "user" preferences themselves.
        account.logout();
        account.context.getSharedPreferences("user", Context.MODE_PRIVATE).edit().remove("turbo").commit();
        // The mobile configuration as the start-up fetch saves it: prerolls on, no split test.
        TwitchMobileConfig.getInstance(context).saveConfig(true, 480, 30, 0);
    }

    /**
     * Polls up to 400 times, idling the main looper and then sleeping 25 ms, which gives roughly
     * 10 s of wall time; the final assert fails with the contents of heard.
     */
    private void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        assertTrue("timed out; heard " + heard, condition.getAsBoolean());
    }

    /** A list the stand-in servers give out (tracking hits, ad requests, FAN hits). */
    private static JSONArray list(String url) throws Exception {
        // Reads the whole body and parses it as a JSON array; any failure throws, and the await
        // lambdas catch that and report false so the polling goes on.
        try (InputStream in = new URL(url).openStream()) {
            return new JSONArray(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    /**
     * Flattens each hit into "ad event", plus " via" when the hit has one: an ad fizz-wrapper with
     * event complete and via wrapper becomes "fizz-wrapper complete wrapper", which is the form
     * the assertions compare.
     */
    private static List<String> hits() throws Exception {
        JSONArray array = list("https://pubads.g.doubleclick.net/hits");
        List<String> hits = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject hit = array.getJSONObject(i);
            hits.add(hit.getString("ad") + " " + hit.getString("event") + (hit.has("via") ? " " + hit.getString("via") : ""));
        }
        return hits;
    }

    /**
     * channel and meta read the same record from the server data; meta wraps only its "private"
     * object.
     */
    private static ChannelModel channel(String name) throws Exception {
        return new ChannelModel(WebServer.get().data().find("channels", "name", name));
    }

    private static ChannelPrivateMetaModel meta(String name) throws Exception {
        return new ChannelPrivateMetaModel(WebServer.get().data().find("channels", "name", name).getJSONObject("private"));
    }

    /**
     * Goes through the shared VideoAds instance with the game fixed to "Chess" and the recorder as
     * player; the result is null when the channel is not eligible, and the eligibility test relies
     * on that.
     */
    private VideoAds.VideoAdsManager request(String channel, VideoAds.VASTAdPosition position, int duration) throws Exception {
        return VideoAds.getInstance(context).requestAd(channel, "Chess", position, duration, meta(channel), recorder);
    }

    /** The overlay as the player screen holds it, with an ad player over a frame. */
    private AdPlayer adPlayer(Activity activity) {
        // The overlay sits inside the frame that becomes the activity's content, so the tests can
        // find the overlay's views through activity.findViewById.
        FrameLayout frame = new FrameLayout(activity);
        AdOverlayWidget overlay = new AdOverlayWidget(activity);
        overlay.addView(new ViewStub(activity, R.layout.ad_overlay_content));
        frame.addView(overlay);
        activity.setContentView(frame);
        overlay.attachActivity(activity);
        overlay.inflateContent();
        // Start and end of the ad become "started" and "ended" in heard, and the playback tests
        // wait on these.
        overlay.setListener(new AdOverlayListener() {
            public void onAdStarted() { heard.add("started"); }
            public void onAdEnded() { heard.add("ended"); }
        });
        return new AdPlayer(activity, frame, overlay);
    }

    @Test
    public void prerollFromTheAdServerPlaysUnderItsOverlayAndHitsItsTrackingUrls() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AdPlayer player = adPlayer(activity);
        // true means a request was made for this break; the same call at the end of the test is
        // expected to return false.
        assertTrue(player.request(VideoAds.VASTAdPosition.PREROLL, 30, channel("alice"), meta("alice"), "session-1"));
        await(() -> heard.contains("started"));
        // This is the time-remaining text. Its grandparent is the container whose visibility is
        // checked: VISIBLE while the ad plays and GONE after it ends.
        View overlay = activity.findViewById(R.id.ad_time_remaining);
        assertEquals(View.VISIBLE, ((View) overlay.getParent().getParent()).getVisibility());
        assertEquals(activity.getString(R.string.this_ad_supports_the_broadcaster, "Alice"),
                ((TextView) activity.findViewById(R.id.this_ad_supports_the_broadcaster)).getText().toString());

        // The click opens the creative's click-through URL and also has to produce the click
        // tracking hit checked below.
        activity.findViewById(R.id.view_advertiser).performClick();
        assertEquals("https://ads.example/click/fizz", shadowOf(activity).getNextStartedActivity().getDataString());
        // The countdown has to read 15 when the ad starts.
        String full = activity.getString(R.string.ad_time_remaining, 15);
        assertEquals(full, ((TextView) overlay).getText().toString());
        // Advancing 6 s of looper time must change the countdown; the further 10 s (16 s in all)
        // runs past the end, so the overlay reports ended.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        await(() -> !full.equals(((TextView) overlay).getText().toString()));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        await(() -> heard.contains("ended"));
        assertEquals(View.GONE, ((View) overlay.getParent().getParent()).getVisibility());

        // The wrapper's own tracking goes with the ad it wraps.
        await(() -> { try { return hits().containsAll(List.of("fizz complete", "fizz-wrapper complete wrapper")); } catch (Exception e) { return false; } });
        List<String> hits = hits();
        // Each of the eight events must reach both the inline ad's tracking and the wrapper's, and
        // the wrapper's hits carry "via wrapper".
        for (String event : new String[] {"impression", "start", "creativeView", "click", "firstQuartile", "midpoint", "thirdQuartile", "complete"}) {
            assertTrue(event + " in " + hits, hits.contains("fizz " + event));
            assertTrue(event + " in " + hits, hits.contains("fizz-wrapper " + event + " wrapper"));
        }
        assertFalse(hits.contains("fizz error"));
        // Waits for each of the three event names in turn, matching them as quoted strings in the
        // JSON text of track_events.
        for (String event : new String[] {"video_ad_opportunity", "video_ad_impression", "video_ad_click"}) {
            await(() -> WebServer.get().data().array("track_events").toString().contains("\"" + event + "\""));
        }
        assertTrue(WebServer.get().data().array("track_events").toString().contains("\"play_session_id\":\"session-1\""));

        // The ad tag's parameters, and the FAN opportunity for the same break.
        JSONObject tag = list("https://pubads.g.doubleclick.net/requests").getJSONObject(0);
        // A preroll tag carries ad_rule "0", while the midroll playlist test expects "1".
        assertEquals("0", tag.getString("ad_rule"));
        assertEquals("/NETWORK_CODE/videosite.m/android/alice", tag.getString("iu"));
        // Pads the parameters with & at both ends so that each expected key=value pair matches
        // only as a whole pair: "pos=1" would not match inside "pos=10".
        String custom = "&" + tag.getString("cust_params") + "&";
        for (String param : new String[] {"chan=alice", "pos=1", "timebreak=30", "lr_id=20000", "game=chess", "platform=android_phone"}) {
            assertTrue(custom, custom.contains("&" + param + "&"));
        }
        // The FAN call is made apart from playback, so it is waited for before the first entry is
        // read.
        await(() -> { try { return list("https://ads.example/fan").length() > 0; } catch (Exception e) { return false; } });
        JSONObject fan = list("https://ads.example/fan").getJSONObject(0);
        assertEquals("ad alice preroll", fan.getString("kind") + " " + fan.getString("channel") + " " + fan.getString("context"));

        // The completed break spaces the next preroll (480 s from the configuration).
        assertFalse(adPlayer(activity).request(VideoAds.VASTAdPosition.PREROLL, 30, channel("alice"), meta("alice"), "session-1"));
    }

    @Test
    public void midrollPlaylistPlaysEachOfItsAdsInTurn() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AdPlayer player = adPlayer(activity);
        // Counts the tag requests already recorded so that this midroll's request is read at its
        // own index rather than at 0.
        int before = list("https://pubads.g.doubleclick.net/requests").length();
        assertTrue(player.request(VideoAds.VASTAdPosition.MIDROLL, 60, channel("alice"), meta("alice"), "session-1"));
        await(() -> heard.contains("started"));
        // Two rounds of 11 s of looper time, one for each ad in the playlist, each followed by
        // idle to run what the end of the previous ad posted.
        for (int i = 0; i < 2; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
            shadowOf(Looper.getMainLooper()).idle();
        }
        await(() -> heard.contains("ended"));
        await(() -> { try { return hits().contains("shoes complete"); } catch (Exception e) { return false; } });
        List<String> hits = hits();
        // Tracking hits are sent on several request threads, so they may reach the server out of order.
        assertTrue(hits.toString(), hits.contains("cars complete") && hits.contains("shoes start"));
        // The playlist request is the first one recorded after the count taken above, and it
        // carries ad_rule "1".
        assertEquals("1", list("https://pubads.g.doubleclick.net/requests").getJSONObject(before).getString("ad_rule"));
    }

    @Test
    public void aPlaylistReceiverTakesASecondPlaylistFromItsFirstUrlAndKeepsTheFirstResults() throws Exception {
        List<List> loaded = new ArrayList<>();
        VideoAdsPlaylistReceiver receiver = new VideoAdsPlaylistReceiver(new VideoAdsPlaylistReceiver.Listener() {
            public void onPlaylistLoaded(List playlist) { loaded.add(playlist); }
            public void onPlaylistError() { heard.add("playlistError"); }
        }, context);
        receiver.startPlaylist(new ArrayList<>(List.of("https://pubads.g.doubleclick.net/gampad/ads?ad=cars")));
        await(() -> loaded.size() == 1);
        // A second startPlaylist on the same receiver has to fetch the new URL, and the first
        // delivered list still has to hold cars when it is checked afterwards.
        receiver.startPlaylist(new ArrayList<>(List.of("https://pubads.g.doubleclick.net/gampad/ads?ad=shoes")));
        await(() -> loaded.size() == 2);
        // Each delivered playlist is a list of ad lists; the first Ad of the first list supplies
        // the id that is checked.
        assertEquals("cars", ((Ad) ((List) loaded.get(0).get(0)).get(0)).getId());
        assertEquals("shoes", ((Ad) ((List) loaded.get(1).get(0)).get(0)).getId());
    }

    @Test
    public void aCompletionArrivingAfterReleaseDoesNothing() throws Exception {
        VideoAds.VideoAdsManager manager = request("alice", VideoAds.VASTAdPosition.PREROLL, 30);
        await(() -> heard.contains("adsReady"));
        manager.release();
        // A completion that comes after release must not throw and must leave no current ad.
        manager.onAdCompleted();
        assertNull(manager.getCurrentAd());
    }

    @Test
    public void eligibilityFollowsChannelTurboSubscriptionAndSpacing() throws Exception {
        // carol's channel gets no preroll even with prerolls switched on.
        assertNull(request("carol", VideoAds.VASTAdPosition.PREROLL, 30));
        // With the first configuration value false, prerolls return null but midrolls are still
        // requested.
        TwitchMobileConfig.getInstance(context).saveConfig(false, 480, 30, 0);
        assertNull(request("alice", VideoAds.VASTAdPosition.PREROLL, 30));
        assertNotNull(request("alice", VideoAds.VASTAdPosition.MIDROLL, 30));
        TwitchMobileConfig.getInstance(context).saveConfig(true, 480, 30, 0);

        // An ad-free subscription and Turbo get no VAST ad, but FAN still hears of the break: one
        // request/completion pair per 30 s.
        SignedIn.as("alice", "alice-token", "alice-refresh").storeSubscription("bob", "SUB-ALICE-BOB", true);
        // The ad-free subscription stops the VAST ad, yet two actions are posted for the 30 s
        // break.
        assertNull(request("bob", VideoAds.VASTAdPosition.PREROLL, 30));
        assertEquals(2, posted.size());
        account.context.getSharedPreferences("user", Context.MODE_PRIVATE).edit().putString("turbo", "T-ALICE").commit();
        posted.clear();
        // A 60 s break with Turbo gives 60 / 30 = 2 pairs, so four posted actions.
        assertNull(request("alice", VideoAds.VASTAdPosition.PREROLL, 60));
        assertEquals(4, posted.size());
        // Running the second posted action has to put an adcompleted entry on the FAN list, and
        // the entries there carry the Turbo token read from the preferences.
        posted.get(1).run();
        await(() -> { try { return list("https://ads.example/fan").toString().contains("adcompleted"); } catch (Exception e) { return false; } });
        assertTrue(list("https://ads.example/fan").toString().contains("\"turbo_token\":\"T-ALICE\""));

        // Spacing counts from the last completion, for prerolls only.
        account.context.getSharedPreferences("user", Context.MODE_PRIVATE).edit().remove("turbo").commit();
        VideoAds.VideoAdsManager manager = request("alice", VideoAds.VASTAdPosition.PREROLL, 30);
        assertNotNull(manager);
        // Records the completion directly instead of playing the ad, so the next preroll request
        // falls inside the spacing.
        VideoAds.getInstance(context).recordCompletion(manager.getRequestInfo());
        posted.clear();
        assertNull(request("alice", VideoAds.VASTAdPosition.PREROLL, 30));
        assertTrue("spacing skips FAN too", posted.isEmpty());
        assertNotNull(request("alice", VideoAds.VASTAdPosition.MIDROLL, 30));
    }

    @Test
    public void adSettingsDialogWritesWhatTheRequestReads() throws Exception {
        // With Turbo stored, the preroll request below would return null unless the dialog's
        // always-request toggle is saved.
        account.context.getSharedPreferences("user", Context.MODE_PRIVATE).edit().putString("turbo", "T-ALICE").commit();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AdSettingsDialog dialog = new AdSettingsDialog(activity);
        dialog.show();
        ((EditText) dialog.findViewById(R.id.adSettingsCustomParams)).setText("chan=override&extra=1&broken");
        ((EditText) dialog.findViewById(R.id.adSettingsStandardParams)).setText("sz=320x240");
        ((ToggleButton) dialog.findViewById(R.id.adAlwaysRequestAdToggle)).setChecked(true);
        // Saving closes the dialog, which the next assert checks.
        dialog.findViewById(R.id.adSettingsSaveButton).performClick();
        assertFalse(dialog.isShowing());

        // alwaysRequest passes over Turbo; the parameters override and add to the tag's.
        assertNotNull(request("alice", VideoAds.VASTAdPosition.PREROLL, 30));
        await(() -> heard.contains("adsReady"));
        JSONObject tag = list("https://pubads.g.doubleclick.net/requests").getJSONObject(0);
        assertEquals("320x240", tag.getString("sz"));
        String custom = "&" + tag.getString("cust_params") + "&";
        // The custom text overrides chan and adds extra, while "broken", which has no "=", must be
        // left out of the tag.
        assertTrue(custom, custom.contains("&chan=override&") && custom.contains("&extra=1&") && !custom.contains("broken"));

        // A new dialog reads the saved values back, so the settings outlast the dialog that wrote
        // them.
        AdSettingsDialog again = new AdSettingsDialog(activity);
        again.show();
        assertEquals("sz=320x240", ((EditText) again.findViewById(R.id.adSettingsStandardParams)).getText().toString());
        assertTrue(((ToggleButton) again.findViewById(R.id.adAlwaysRequestAdToggle)).isChecked());
    }

    @Test
    public void wrapperWhoseTagFailsHitsItsErrorUrlAndTheBreakFails() throws Exception {
        WebData data = WebServer.get().data();
        // Replaces the fizz-wrapper entry with one named lost that wraps "nowhere". The request
        // must then end in adsError and an error hit for lost via its wrapper, and never in
        // adsReady.
        data.remove("video_ads", ad -> "fizz-wrapper".equals(ad.optString("id")));
        data.array("video_ads").put(new JSONObject("{\"id\":\"lost\",\"position\":\"preroll\",\"wraps\":\"nowhere\"}"));
        assertNotNull(request("alice", VideoAds.VASTAdPosition.PREROLL, 30));
        await(() -> heard.contains("adsError"));
        await(() -> { try { return hits().contains("lost error wrapper"); } catch (Exception e) { return false; } });
        assertFalse(heard.contains("adsReady"));
    }

    @Test
    public void urlsInPlainTextKeepTheirEscapedAmpersands() {
        // "&amp;" in text content has to come out as a single "&" in impression, tracking and
        // media URLs alike.
        List ads = new VideoAdsReceiver(null).parseVast("<VAST version=\"2.0\"><Ad id=\"a\"><InLine>"
                + "<Impression>https://x/imp?a=1&amp;b=2</Impression><Creatives><Creative><Linear><Duration>00:00:15</Duration>"
                + "<TrackingEvents><Tracking event=\"start\">https://x/t?a=1&amp;e=start</Tracking></TrackingEvents><MediaFiles>"
                + "<MediaFile type=\"video/mp4\" width=\"640\">https://x/a.mp4?a=1&amp;b=2</MediaFile>"
                + "</MediaFiles></Linear></Creative></Creatives></InLine></Ad></VAST>");
        Ad ad = (Ad) ads.get(0);
        assertEquals("[https://x/imp?a=1&b=2]", ad.getImpressions().toString());
        LinearCreative creative = (LinearCreative) ad.getCreatives().get(0);
        assertEquals("[https://x/t?a=1&e=start]", creative.getTrackingEvents().get("start").toString());
        assertEquals("https://x/a.mp4?a=1&b=2", ((Mediafile) creative.getPlayableMediaFiles().get(0)).getResourceUrl().toString());
        // The playlist parser decodes "&amp;" the same way in Preroll URLs.
        assertEquals("[https://x/1?a=b&c=d]", new VideoAdsPlaylistReceiver(null, context)
                .parsePlaylist("<AdRules><Preroll>https://x/1?a=b&amp;c=d</Preroll></AdRules>").toString());
    }

    @Test
    public void vastParsingKeepsInlineWrapperAndPlayableFilesAndStopsAtErrors() {
        VideoAdsReceiver receiver = new VideoAdsReceiver(null);
        // Of the four Ad elements, the last is cut off before </VAST>; only three ads come back.
        List ads = receiver.parseVast("<VAST version=\"2.0\">"
                + "<Ad id=\"a\"><InLine><AdTitle>T</AdTitle><Impression><![CDATA[https://x/imp]]></Impression><Creatives><Creative><Linear>"
                + "<Duration>00:01:30</Duration><TrackingEvents><Tracking event=\"start\">https://x/start</Tracking></TrackingEvents>"
                + "<VideoClicks><ClickThrough>https://x/go</ClickThrough></VideoClicks><MediaFiles>"
                + "<MediaFile type=\"video/mp4\" width=\"640\" bitrate=\"500\">https://x/a.mp4</MediaFile>"
                + "<MediaFile type=\"video/mp4\" width=\"640\">https://x/a.flv</MediaFile>"
                + "<MediaFile type=\"video/quicktime\" width=\"640\">https://x/a.mov</MediaFile>"
                + "</MediaFiles></Linear></Creative></Creatives></InLine></Ad>"
                + "<Ad id=\"w\"><Wrapper><VASTAdTagURI>https://x/tag</VASTAdTagURI></Wrapper></Ad>"
                + "<Ad id=\"empty\"><InLine><AdTitle>none</AdTitle></InLine></Ad>"
                + "<Ad id=\"cut\"><InLine><Creatives></VAST>");
        assertEquals(3, ads.size());
        Ad inline = (Ad) ads.get(0);
        assertEquals(VideoAds.VASTAdState.READY, inline.getState());
        assertEquals(Ad.AdType.INLINE, inline.getType());
        assertEquals("[https://x/imp]", inline.getImpressions().toString());
        LinearCreative creative = (LinearCreative) inline.getCreatives().get(0);
        // The duration 00:01:30 is 90 s, returned as 90000 ms.
        assertEquals(90000, creative.getDuration());
        assertEquals("https://x/go", creative.getClickThrough());
        assertEquals("[https://x/start]", creative.getTrackingEvents().get("start").toString());
        // Only one of the three media files counts as playable: the first, whose URL is checked
        // next.
        assertEquals(1, creative.getPlayableMediaFiles().size());
        assertEquals("https://x/a.mp4", ((Mediafile) creative.getPlayableMediaFiles().get(0)).getResourceUrl().toString());
        Ad wrapper = (Ad) ads.get(1);
        assertEquals(Ad.AdType.WRAPPER, wrapper.getType());
        // The wrapper is NOT_READY and keeps the URI of the tag it points to.
        assertEquals(VideoAds.VASTAdState.NOT_READY, wrapper.getState());
        assertEquals("https://x/tag", wrapper.getTagUri());
        // The third returned ad is in the ERROR state.
        assertEquals(VideoAds.VASTAdState.ERROR, ((Ad) ads.get(2)).getState());

        // CDATA and surrounding spaces are stripped, and only Preroll elements give URLs, so the
        // Other URL does not appear.
        List urls = new VideoAdsPlaylistReceiver(null, context).parsePlaylist(
                "<AdRules><Preroll><![CDATA[https://x/1?a=b]]></Preroll><Other>https://x/no</Other><Preroll> https://x/2 </Preroll></AdRules>");
        assertEquals("[https://x/1?a=b, https://x/2]", urls.toString());
    }
}
