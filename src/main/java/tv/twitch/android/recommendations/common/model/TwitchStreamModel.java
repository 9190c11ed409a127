/*
 * Parses one live stream from a JSON object into a model with its channel, preview image URLs and
 * a localized viewer summary. Streams are identified by channel name for equality, hashing and
 * duplicate checks. MixedRecommendations uses listContainsModel to drop repeats and setFollowed to
 * record which source each stream came from.
 */
package tv.twitch.android.recommendations.common.model;

import android.content.Context;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;

import java.text.NumberFormat;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

import tv.twitch.android.recommendations.api26.AndroidProgramInstanceId;
import tv.twitch.android.viewer.R;

public class TwitchStreamModel {
    /**
     * Shared by all instances; it formats counts in the default locale, for example 1234 as
     * "1,234" in an English locale.
     */
    private static final NumberFormat sNumberFormatter = NumberFormat.getInstance();

    private AndroidProgramInstanceId mProgramId;
    private long mTwitchStreamId;
    private String mCreatedAt;
    private HashMap<String, String> mPreviewImageURLs;
    private TwitchChannelModel mChannel;
    private String mGame;
    private int mViewerCount;
    private String mSummaryString;
    private Spanned mFormattedSummary;
    private boolean mFollowed = false;

    public TwitchStreamModel() {

    }

    public TwitchStreamModel(Context context, JSONObject json) {
        if (json == null) {
            return;
        }

        // Accepts either a bare stream object or one wrapped under "stream"; the fields below are
        // read from whichever is found.
        JSONObject streamJson = json.optJSONObject("stream");
        if (streamJson != null) {
            json = streamJson;
        }

        mTwitchStreamId = json.optLong("_id");
        // A JSON null game becomes a Java null, which the summary below treats the same as having
        // no game.
        mGame = json.isNull("game") ? null : json.optString("game");
        mViewerCount = json.optInt("viewers");
        mCreatedAt = json.optString("created_at");

        // After the JSON constructor the map is never null; without a "preview" object it stays
        // empty.
        mPreviewImageURLs = new HashMap<>();
        JSONObject previewsJson = json.optJSONObject("preview");
        if (previewsJson != null) {
            Iterator<String> keys = previewsJson.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                String url = previewsJson.optString(key);
                if (url != null) {
                    mPreviewImageURLs.put(key, url);
                }
            }
        }

        JSONObject channelJson = json.optJSONObject("channel");
        // Without a "channel" object mChannel stays null.
        if (channelJson != null) {
            mChannel = new TwitchChannelModel(channelJson);
        }

        String viewerCountString = sNumberFormatter.format(mViewerCount);
        // A missing, null or empty game gives the summary without a game.
        if (TextUtils.isEmpty(mGame)) {
            // Exactly one viewer picks the singular string; 0 and every other count use the
            // plural.
            mSummaryString = context.getString(mViewerCount == 1 ?
                            R.string.playing_for_viewers_singular : R.string.playing_for_viewers_plural,
                    viewerCountString);
        } else {
            mSummaryString = context.getString(mViewerCount == 1 ?
                            R.string.playing_game_for_viewers_singular : R.string.playing_game_for_viewers_plural,
                    mGame, viewerCountString);
        }

        generateSummaries();
    }


    private void generateSummaries() {
        // The summary is treated as HTML, so any markup in the localized string or in the game
        // name is interpreted.
        mFormattedSummary = Html.fromHtml(mSummaryString);
    }

    public static boolean listContainsModel(List<TwitchStreamModel> streams, String channel) {
        for (TwitchStreamModel stream : streams) {
            if (stream.getChannel().getName().equals(channel)) {
                return true;
            }
        }

        return false;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        if (other == null) return false;
        if (!(other instanceof TwitchStreamModel)) return false;

        TwitchStreamModel otherModel = (TwitchStreamModel) other;
        // Two models are equal when their channel names match, regardless of stream id or viewer
        // count; hashCode uses the same name so the two stay consistent.
        return getChannel().getName().equals(otherModel.getChannel().getName());

    }

    public AndroidProgramInstanceId getAndroidProgramId() {
        return mProgramId;
    }

    public TwitchChannelModel getChannel() {
        return mChannel;
    }

    public String getCreatedAt() {
        return mCreatedAt;
    }

    public String getDeeplinkUri(String referrer) {
        String url = "twitch://stream/" + mChannel.getName();
        if(referrer != null && !referrer.isEmpty()) {
            url += "?referrer=" + referrer;
        }
        return url;
    }

    /**
     * False unless setFollowed is called; MixedRecommendations sets it on every stream it moves
     * into its result.
     */
    public boolean getFollowed() { return mFollowed; }

    public String getGame() {
        return mGame;
    }

    public long getId() {
        return mTwitchStreamId;
    }

    public HashMap<String, String> getPreviewImageURLs() {
        return mPreviewImageURLs;
    }

    public Spanned getSummary() {
        return mFormattedSummary;
    }

    public int getViewerCount() {
        return mViewerCount;
    }

    @Override
    public int hashCode() {
        return mChannel.getName().hashCode();
    }
    /**
     * The constructors leave the program id null; this setter is the only place it is set.
     */
    public void setAndroidProgramId(AndroidProgramInstanceId id) {
        mProgramId = id;
    }

    public void setFollowed(boolean followed) { mFollowed = followed; }
}
