package tv.twitch.android.recommendations;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assume.assumeTrue;

import android.app.Application;
import android.content.SharedPreferences;

import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import host.Servers;
import host.web.WebData;
import host.web.WebServer;
import tv.twitch.android.recommendations.common.MixedRecommendations;
import tv.twitch.android.recommendations.common.model.TwitchStreamModel;

/** The mixed list behind the legacy row and the Recommended channel, from the stand-in web API. */
@RunWith(RobolectricTestRunner.class)
public class MixedRecommendationsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences user = app.getSharedPreferences("user", 0);

    @Before
    public void startServers() throws Exception {
        // The app's native bridge has its stand-in with the TV app, which brings the jobs in.
        assumeTrue("the TV app is in the build", RecommendationJobsTest.inBuild("tv.twitch.android.recommendations.Recommendations"));
        Servers.startAll();
        WebServer.get().reload(WebData.defaultFile());
    }

    @After
    public void restoreData() throws Exception {
        if (RecommendationJobsTest.inBuild("tv.twitch.android.recommendations.Recommendations")) {
            WebServer.get().reload(WebData.defaultFile());
        }
    }

    /** Channel names of the mixed list, followed ones marked with '*'. */
    private String fetch(int maxStreams) throws Exception {
        CompletableFuture<List<TwitchStreamModel>> result = new CompletableFuture<>();
        MixedRecommendations.fetch(app, maxStreams, result::complete);
        StringBuilder names = new StringBuilder();
        for (TwitchStreamModel stream : result.get(20, TimeUnit.SECONDS)) {
            names.append(names.length() > 0 ? " " : "").append(stream.getChannel().getName()).append(stream.getFollowed() ? "*" : "");
        }
        return names.toString();
    }

    @Test
    public void followedStreamsComeFirstOnceEachAndOnlyWhileTheAppAsksForThem() throws Exception {
        // Dave follows bob and carol; featured are bob, erin and alice.
        WebServer.get().data().array("channel_follows").put(new JSONObject().put("user", "dave").put("channel", "carol"));
        RecommendationJobsTest.signIn(app, RecommendationJobsTest.DEVICE);
        assertEquals("bob* carol* erin", fetch(3));
        assertEquals("bob* carol* erin alice", fetch(10));

        // The token fetched for this run is revoked: the followed streams are refused, and not
        // asked for again until the app is opened.
        WebServer.get().data().remove("tokens", t -> t.optString("user").equals("dave"));
        assertEquals("bob erin alice", fetch(10));
        assertFalse(user.getBoolean(MixedRecommendations.RECS_SHOULD_CHECK, true));
        WebServer.get().reload(WebData.defaultFile());
        RecommendationJobsTest.signIn(app, RecommendationJobsTest.DEVICE);
        user.edit().putBoolean(MixedRecommendations.RECS_SHOULD_CHECK, false).commit();
        assertEquals("bob erin alice", fetch(10));
        user.edit().putBoolean(MixedRecommendations.RECS_SHOULD_CHECK, true).commit();
        assertEquals("bob* erin alice", fetch(10));

        // A device the web API does not know is signed out: the same, without a refusal.
        RecommendationJobsTest.signIn(app, "unknown-device");
        assertEquals("bob erin alice", fetch(10));
        assertFalse(user.getBoolean(MixedRecommendations.RECS_SHOULD_CHECK, true));
    }
}
