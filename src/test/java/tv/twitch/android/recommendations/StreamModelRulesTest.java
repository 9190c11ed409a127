/*
 * Builds TwitchStreamModel from JSON with the application context and checks the summary line, id,
 * preview URL and deep link it exposes. The JSON may hold the stream under a "stream" key or at
 * the top level. With a game set, the summary reads "Playing <game> for <n> viewers", and "Live
 * for <n> viewers" otherwise.
 */
package tv.twitch.android.recommendations;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import tv.twitch.android.recommendations.common.model.TwitchStreamModel;

/** The stream entries that notifications and home-screen programs are made from. */
@RunWith(RobolectricTestRunner.class)
public class StreamModelRulesTest {
    private static TwitchStreamModel model(String json) throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        return new TwitchStreamModel(context, new JSONObject(json));
    }

    @Test
    public void summaryPicksGameAndViewerForms() throws Exception {
        // The nested form, with id, preview images and channel under "stream".
        TwitchStreamModel featured = model("{\"stream\":{\"_id\":7,\"game\":\"Chess\",\"viewers\":1,"
                + "\"preview\":{\"large\":\"https://img/l.jpg\"},\"channel\":{\"name\":\"ann\"}}}");
        // One viewer takes the singular "viewer".
        assertEquals("Playing Chess for 1 viewer", featured.getSummary().toString());
        assertEquals(7, featured.getId());
        assertEquals("https://img/l.jpg", featured.getPreviewImageURLs().get("large"));
        // The deep link is built from the channel name and the referrer passed in.
        assertEquals("twitch://stream/ann?referrer=x", featured.getDeeplinkUri("x"));

        // 1200 viewers show with a grouping comma as "1,200".
        assertEquals("Playing Chess for 1,200 viewers",
                model("{\"game\":\"Chess\",\"viewers\":1200,\"channel\":{\"name\":\"bo\"}}").getSummary().toString());
        // A JSON null game gives the "Live" form.
        assertEquals("Live for 3 viewers",
                model("{\"game\":null,\"viewers\":3,\"channel\":{\"name\":\"cy\"}}").getSummary().toString());
        // A missing game with one viewer gives the "Live" form in the singular.
        assertEquals("Live for 1 viewer",
                model("{\"viewers\":1,\"channel\":{\"name\":\"di\"}}").getSummary().toString());
        // A channel with no category set has an empty game.
        assertEquals("Live for 2 viewers",
                model("{\"game\":\"\",\"viewers\":2,\"channel\":{\"name\":\"ed\"}}").getSummary().toString());
    }
}
