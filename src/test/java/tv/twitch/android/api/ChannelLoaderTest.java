/*
 * Drives each ChannelLoader request against the local web server, reloaded with its default data
 * before every test so that follows and ignores made by one test do not carry over. Each call goes
 * through Recorder.await, which returns the callback's name at index 0 followed by its arguments,
 * so index 1 is the list or model, index 2 a total and index 3 an echoed query. The expected
 * names, totals and orders come from that data file. The pairs of numbers passed to list calls are
 * a limit and then an offset, as the top-games pages show.
 */
package tv.twitch.android.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import host.Servers;
import host.web.WebData;
import host.web.WebServer;
import tv.twitch.android.Models.ChannelModel;
import tv.twitch.android.Models.ChannelPlaylists;
import tv.twitch.android.Models.FollowedChannelModel;
import tv.twitch.android.Models.GameModel;
import tv.twitch.android.Models.MutedSegmentModel;
import tv.twitch.android.Models.PersonModel;
import tv.twitch.android.Models.ProfilePanelModel;
import tv.twitch.android.Models.StreamModel;
import tv.twitch.android.Models.UserModel;
import tv.twitch.android.Models.VodModel;
import tv.twitch.android.service.KrakenApi$ErrorType;
import tv.twitch.android.util.AccountManager;
import tv.twitch.android.util.SignedIn;
import tv.twitch.android.util.SortOrder;

/** Each ChannelLoader call against the stand-in web server and its default data file. */
@RunWith(RobolectricTestRunner.class)
public class ChannelLoaderTest {
    /**
     * One recorder serves every call; await clears its result before each one, so calls must run
     * one after another.
     */
    private final Recorder rec = new Recorder();
    private ChannelLoader loader;
    private Context context;

    @Before
    public void setUp() throws Exception {
        Servers.startAll();
        WebServer.get().reload(WebData.defaultFile());
        context = RuntimeEnvironment.getApplication();
        // getInstance is called in each test, after the servers are running.
        loader = ChannelLoader.getInstance(context);
    }

    private AccountManager signedIn(String name, String token) {
        return SignedIn.as(name, token, "");
    }

    /**
     * Turns a result list into the one text each model is known by: a stream's channel name, a
     * channel's or game's name, a video's title. Items of any other type are skipped, so they
     * shorten the list rather than fail it.
     */
    private static List<String> names(Object list) {
        List<String> names = new ArrayList<>();
        for (Object item : (List<?>) list) {
            if (item instanceof StreamModel) {
                names.add(((StreamModel) item).getChannel().getName());
            } else if (item instanceof ChannelModel) {
                names.add(((ChannelModel) item).getName());
            } else if (item instanceof GameModel) {
                names.add(((GameModel) item).getName());
            } else if (item instanceof VodModel) {
                names.add(((VodModel) item).getTitle());
            }
        }
        return names;
    }

    @Test
    public void directoryPagesAndSorts() throws Exception {
        // Limit 2 at offset 2 gives the third and fourth games; the total at index 2 counts all
        // seven, not just the page.
        Object[] page2 = rec.await(() -> loader.loadTopGames(2, 2, rec));
        assertEquals(List.of("Chess", "Dota 2"), names(page2[1]));
        assertEquals(7, page2[2]);
        // Offset 0 with the same limit gives the first two, which fixes the order of the two
        // numbers.
        assertEquals(List.of("Minecraft", "Just Chatting"), names(rec.await(() -> loader.fetchTopGames(2, 0, rec))[1]));
        // A limit of 6 returns only three featured streams: the page is cut to what the data
        // holds.
        assertEquals(List.of("bob", "erin", "alice"), names(rec.await(() -> loader.fetchFeaturedStreams(6, 0, rec))[1]));
        // Limit 2 at offset 4 gives the fifth and sixth of six streams.
        Object[] streams = rec.await(() -> loader.fetchStreams(2, 4, rec));
        assertEquals(List.of("dave", "frank"), names(streams[1]));
        assertEquals(6, streams[2]);
        // Only streams playing the named game are returned, in the server's order.
        assertEquals(List.of("alice", "dave"), names(rec.await(() -> loader.fetchGameStreams("Chess", 25, 0, rec))[1]));
    }

    @Test
    public void searchFiltersBySubstring() throws Exception {
        Object[] streams = rec.await(() -> loader.searchChannels("castle", 25, 0, rec));
        // The query is echoed back at index 3, so a listener can match a late answer to the search
        // that was typed.
        assertEquals(List.of("bob"), names(streams[1]));
        assertEquals("castle", streams[3]);
        // An upper-case query matches lower-case names here, and the total of 5 counts every match
        // while the page holds two.
        Object[] people = rec.await(() -> loader.searchPeople("A", 2, 2, rec));
        assertEquals(List.of("dave", "frank"), names(people[1]));
        assertEquals(5, people[2]);
        assertEquals(List.of("Minecraft"), names(rec.await(() -> loader.searchGames("craft", rec))[1]));
        List<PersonModel> found = (List<PersonModel>) people[1];
        // Looks up live streams for the people just found; the map is keyed by channel name and
        // holds only the two who are live.
        Map<?, ?> live = (Map<?, ?>) rec.await(() -> loader.loadStreamsForPeople(found, rec, "A"))[1];
        assertEquals(2, live.size());
        assertEquals(310, ((StreamModel) live.get("dave")).getViewers());
    }

    @Test
    public void channelProfileVideosAndErrors() throws Exception {
        // The follower count comes from the channel's record in the data.
        ChannelModel bob = (ChannelModel) rec.await(() -> loader.fetchChannel("bob", rec))[1];
        assertEquals(2, bob.getFollowers());
        // An unknown channel ends in the generic error type, compared by identity since each enum
        // value has one instance.
        assertTrue(rec.await(() -> loader.loadChannel("nobody", rec))[1] == KrakenApi$ErrorType.UnknownError);
        List<?> panels = (List<?>) rec.await(() -> loader.loadPanels("bob", rec))[1];
        assertEquals("About me", ((ProfilePanelModel) panels.get(0)).getData().getTitle());
        // Past broadcasts come newest first: limit 2 gives parts 3 and 2, and the total of 3
        // counts the whole list.
        Object[] broadcasts = rec.await(() -> loader.fetchVods("bob", VodType.PAST_BROADCASTS, 2, 0, rec));
        assertEquals(List.of("Castle part 3", "Castle part 2"), names(broadcasts[1]));
        assertEquals(3, broadcasts[2]);
        // Highlights are a separate list with their own total.
        assertEquals(2, rec.await(() -> loader.fetchVods("bob", VodType.HIGHLIGHTS, 10, 0, rec))[2]);
        List<?> muted = (List<?>) rec.await(() -> loader.fetchMutedSegments("v504", rec))[1];
        // The second muted segment starts at 3000, read as a plain number.
        assertEquals(3000, ((MutedSegmentModel) muted.get(1)).getOffset());
        // loadVod answers with the owning channel at index 1 and the video at index 2.
        Object[] vod = rec.await(() -> loader.loadVod("v500", rec));
        assertEquals("Bob", ((ChannelModel) vod[1]).getDisplayName());
        assertEquals("stream", rec.await(() -> loader.loadStream("alice", rec))[0]);
        // A channel with no live stream reports failure rather than an empty stream.
        assertEquals("failed", rec.await(() -> loader.loadStream("heidi", rec))[0]);
        AccountManager alice = signedIn("alice", "alice-token");
        assertEquals("Carol", ((UserModel) rec.await(() -> loader.fetchUser(alice, "carol", rec))[1]).getDisplayName());
        // An unknown user ends in the no-argument failure callback.
        assertEquals("failed", rec.await(() -> loader.fetchUser(alice, "nobody", rec))[0]);
    }

    @Test
    public void followingNeedsTheTokenAndKeepsChanges() throws Exception {
        AccountManager alice = signedIn("alice", "alice-token");
        // Live followed channels hold only the followed channels that are streaming now.
        Object[] live = rec.await(() -> loader.requestLiveFollowedChannels(alice, 0, 25, rec));
        assertEquals(List.of("bob", "carol"), names(live[1]));
        // All followed channels sorted by name include the offline one; the same three sorted by
        // last broadcast come in the opposite order in this data.
        Object[] byName = rec.await(() -> loader.requestFollowedChannels(alice, "alice", SortOrder.ALPHABETICALLY, 0, 25, rec));
        assertEquals(List.of("bob", "carol", "heidi"), names(byName[1]));
        assertTrue(((FollowedChannelModel) ((List<?>) byName[1]).get(0)).isOnline());
        assertEquals(List.of("heidi", "carol", "bob"), names(rec.await(() -> loader.requestFollowedChannels(alice, "alice",
                SortOrder.LAST_BROADCAST, 0, 25, rec))[1]));
        assertEquals(List.of("Minecraft", "Chess"), names(rec.await(() -> loader.requestFollowedGames("alice", true, 0, 25, rec))[1]));
        // With live-only off, the total counts all three followed games.
        assertEquals(3, rec.await(() -> loader.requestFollowedGames("alice", false, 0, 25, rec))[2]);

        // Started outside await so the empty runnable only waits: the answer is delivered on the
        // main looper, which runs only when await idles it, after result has been cleared. A limit
        // of 0 still reports the total of 3.
        loader.fetchFollowedChannels(alice, 0, 0, rec);
        assertEquals(3, rec.await(() -> {})[2]);
        // A successful ignore reports the user and the flag.
        assertEquals("ignored", rec.await(() -> loader.ignoreUser(alice, "alice", "frank", true, rec))[0]);

        // The same user with a token the server does not accept: reads and writes both end in
        // Unauthorized.
        AccountManager stale = signedIn("alice", "wrong-token");
        assertEquals(KrakenApi$ErrorType.Unauthorized, rec.await(() -> loader.requestLiveFollowedChannels(stale, 0, 25, rec))[1]);
        assertEquals(KrakenApi$ErrorType.Unauthorized, rec.await(() -> loader.ignoreUser(stale, "alice", "frank", false, rec))[1]);
    }

    @Test
    public void streamAndVideoManifests() throws Exception {
        AccountManager alice = signedIn("alice", "alice-token");
        // A stream manifest lists five playlists, with the source quality as the default.
        ChannelPlaylists bob = (ChannelPlaylists) rec.await(() -> loader.fetchStreamManifest("bob", alice, rec))[1];
        assertEquals(5, bob.getPlaylists().size());
        assertEquals("Source", bob.getDefaultPlaylist().getName());
        assertEquals("local", bob.getCluster());
        // The best URL points at the local cluster's path, while the fallback goes to the manifest
        // service with query parameters.
        assertTrue(bob.getBestUrl().endsWith("/hls/live/bob/chunked/index.m3u8"));
        assertTrue(bob.getFallbackUrl().startsWith("https://usher.ttvnw.net/api/channel/hls/bob.m3u8?"));
        ChannelPlaylists vod = (ChannelPlaylists) rec.await(() -> loader.fetchVodManifest("v501", alice, rec))[1];
        assertEquals("Audio Only", vod.getPlaylists().get(2).getName());
        // A channel that is not live gets the manifest error callback.
        assertEquals("error", rec.await(() -> loader.fetchStreamManifest("heidi", alice, rec))[0]);
        // Stream and video playlists must not share an address.
        assertFalse(bob.getPlaylists().get(0).getUrl().equals(vod.getPlaylists().get(0).getUrl()));
    }
}
