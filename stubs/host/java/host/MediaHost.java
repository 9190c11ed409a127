// Host side, not the app: stands in for the media decoder. Robolectric's MediaPlayer plays only
// data sources it has been told of; this registers every media playlist the stand-in web server
// serves on usher.ttvnw.net (host.web.PlaylistHandlers) for the streams and videos of its data
// file, a video with its length and a live stream with a long one, and the ad server's ad media
// (host.web.AdHandlers). Call it in each test (or
// once in a run of the app) after the Robolectric environment is set up, since Robolectric
// clears these registrations between tests.
package host;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import host.web.WebData;

public final class MediaHost {
    /** How long a live stream plays before it ends, in milliseconds. */
    public static final int LIVE_DURATION = 4 * 60 * 60 * 1000;
    /** The qualities the server gives a stream or video whose data names none. */
    private static final String[] DEFAULT_GROUPS = {"chunked", "low", "audio_only"};

    private MediaHost() {
    }

    public static void register() throws Exception {
        WebData data = WebData.load(WebData.defaultFile());
        for (JSONObject stream : data.list("streams")) {
            String base = "https://usher.ttvnw.net/hls/live/" + stream.optString("channel").toLowerCase();
            add(base, stream.optJSONArray("qualities"), LIVE_DURATION);
        }
        for (JSONObject video : data.list("videos")) {
            String base = "https://usher.ttvnw.net/hls/vod/" + video.optString("_id").substring(1);
            add(base, video.optJSONArray("qualities"), video.optInt("length") * 1000);
        }
        host.web.AdHandlers.registerMedia(data);
    }

    private static void add(String base, JSONArray qualities, int duration) {
        int count = qualities == null ? DEFAULT_GROUPS.length : qualities.length();
        for (int i = 0; i < count; i++) {
            String group = qualities == null ? DEFAULT_GROUPS[i] : qualities.optJSONObject(i).optString("group");
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(base + "/" + group + "/index.m3u8"),
                    new ShadowMediaPlayer.MediaInfo(duration, 0));
        }
    }
}
