/*
 * Implements every listener interface that ChannelLoader's calls report to, and turns each
 * callback into one array: a short tag naming the outcome, followed by the callback's arguments in
 * order. await clears that array, runs the call, then idles the main looper until some callback
 * fills it. Every error callback uses the tag "error", so tests tell success from failure by index
 * 0 and read data from index 1 onward.
 */
package tv.twitch.android.api;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.List;
import java.util.Map;

import tv.twitch.android.Models.ChannelModel;
import tv.twitch.android.Models.ChannelPlaylists;
import tv.twitch.android.Models.StreamModel;
import tv.twitch.android.Models.UserModel;
import tv.twitch.android.Models.VodModel;
import tv.twitch.android.fragments.StreamManifestCallback;
import tv.twitch.android.loaders.UserLoadListener;
import tv.twitch.android.network.StreamInfoListener;
import tv.twitch.android.network.VodIdListener;

/** Test listener of every ChannelLoader call: keeps the callback's name and arguments. */
class Recorder implements TopGamesListener, FeaturedStreamsListener, FollowedChannelsListener, ChannelListListener,
        ChannelsListener, LiveChannelsListener, ChannelsSearchListener, PeopleSearchListener, PeopleStreamListener,
        GamesSearchListener, GamesListener, ChannelListener, PanelsListener, VodListListener, MutedSegmentsListener,
        IgnoreUserListener, UserLoadListener, StreamInfoListener, VodIdListener, StreamManifestCallback {
    /**
     * volatile so that a write made on any thread is seen by the polling loop; null means no
     * callback yet.
     */
    private volatile Object[] result;

    /** Runs the call, then idles the main looper (where Volley delivers) until a callback came. */
    Object[] await(Runnable call) throws InterruptedException {
        // Cleared first so an answer left over from the previous call is never returned.
        result = null;
        call.run();
        // Up to 400 rounds of 50 ms, about twenty seconds; the sleep gives network threads time to
        // answer between idles.
        for (int i = 0; i < 400 && result == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        if (result == null) {
            throw new AssertionError("no callback");
        }
        return result;
    }

    /**
     * The last callback wins: a second one before await returns replaces the first.
     */
    private void got(Object... args) {
        result = args;
    }

    public void onTopGamesLoaded(List games) { got("topGames", games); }
    public void onTopGamesError(ApiError error) { got("error", error); }
    public void onFeaturedStreamsLoaded(List streams) { got("featured", streams); }
    public void onFeaturedStreamsError(ApiError error) { got("error", error); }
    /**
     * Totals are boxed into the array, so tests compare them with int literals through
     * assertEquals on objects.
     */
    public void onFollowedChannelsLoaded(List channels, int total) { got("followedChannels", channels, total); }
    public void onFollowedChannelsError(ApiError error) { got("error", error); }
    public void onChannelsLoaded(List channels, int total) { got("channels", channels, total); }
    public void onError(ApiError error) { got("error", error); }
    public void onChannelsError(ApiError error) { got("error", error); }
    public void onLiveChannelsLoaded(List<StreamModel> streams, int total) { got("live", streams, total); }
    public void onLiveChannelsError(ApiError error) { got("error", error); }
    /**
     * Of the two onChannelsLoaded overloads, the one with a query is the search answer and gets
     * its own tag, apart from the plain list.
     */
    public void onChannelsLoaded(List streams, int total, String query) { got("channelSearch", streams, total, query); }
    public void onSearchError(ApiError error) { got("error", error); }
    public void onPeopleLoaded(List people, int total, String query) { got("people", people, total, query); }
    public void onPeopleStreamsLoaded(Map streams, String query) { got("peopleStreams", streams, query); }
    public void onPeopleError(ApiError error) { got("error", error); }
    public void onGamesLoaded(List games, String query) { got("gameSearch", games, query); }
    /**
     * Tagged "games" to keep it apart from the game search answer above, which carries a query
     * instead of a total.
     */
    public void onGamesLoaded(List games, int total) { got("games", games, total); }
    public void onChannelLoaded(ChannelModel channel) { got("channel", channel); }
    public void onPanelsLoaded(List panels) { got("panels", panels); }
    public void onPanelsError(ApiError error) { got("error", error); }
    public void onVodsLoaded(List vods, int total) { got("vods", vods, total); }
    public void onMutedSegmentsLoaded(List segments) { got("muted", segments); }
    public void onRequestFailed(ApiError error) { got("error", error); }
    public void onIgnoreUserSuccess(String user, boolean ignored) { got("ignored", user, ignored); }
    /**
     * The flag is dropped; only the error is kept.
     */
    public void onIgnoreUserError(ApiError error, boolean ignored) { got("error", error); }
    public void onUserLoaded(UserModel user) { got("user", user); }
    /**
     * The no-argument failures for users, streams and videos share the tag "failed" and carry
     * nothing else.
     */
    public void onRequestFailed() { got("failed"); }
    public void onStreamInfoLoadSuccess(StreamModel stream) { got("stream", stream); }
    public void onStreamInfoLoadFailed() { got("failed"); }
    /**
     * The channel goes to index 1 and the video to index 2.
     */
    public void onVodIdLoadSuccess(ChannelModel channel, VodModel vod) { got("vod", channel, vod); }
    public void onVodIdLoadFailed() { got("failed"); }
    public void onManifestLoaded(ChannelPlaylists playlists) { got("manifest", playlists); }
    public void onManifestError(ApiError error) { got("error", error); }
}
