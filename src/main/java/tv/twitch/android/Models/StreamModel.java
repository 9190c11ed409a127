package tv.twitch.android.Models;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.Html;
import android.text.Spanned;

import java.text.NumberFormat;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONObject;

import tv.twitch.android.util.JsonUtils;
import tv.twitch.android.util.ParcelWriter;
import tv.twitch.android.util.Persisted;
import tv.twitch.android.viewer.R;

/**
 * A live stream with its channel and localized descriptions; the styled Spanned fields are not
 * persisted.
 */
public class StreamModel extends BaseModel implements Parcelable {
    //Static attributes
    /* @Brief Utility objects used for parcelling this object and formatting numbers. */
    static final ParcelWriter parcelWriter = new ParcelWriter(StreamModel.class);
    private static NumberFormat numberFormat = NumberFormat.getInstance();

    //Persisted properties
    /* @Brief The channel for the stream that is represented by this object. */
    @Persisted
    private ChannelModel channel;

    /* @Brief When this stream was created. */
    @Persisted
    private String createdAt;

    /* @Brief The game that is being played in this stream. */
    @Persisted
    private String game;

    /* @Brief The full description of this stream (game and viewers). */
    @Persisted
    private String fullDescription;

    /* @Brief The short description of this stream. */
    @Persisted
    private String shortDescription;

    /* @Brief The database record ID associated with this object. */
    @Persisted
    private long id;

    /* @Brief A key/value dictionary mapping of the different sized preview images for this stream. */
    @Persisted
    private HashMap preview;

    /* @Brief The number of viewers currently watching this stream. */
    @Persisted
    private int viewers;

    /* @Brief The styled version of the short description. */
    private Spanned shortDescriptionText;

    /* @Brief The styled version of the full description. */
    private Spanned fullDescriptionText;

    /* @Brief The average frames per second of this stream. */
    @Persisted
    private double averageFps;

    /* @Brief The video height of this stream. */
    @Persisted
    private int videoHeight;

    //Constructors
    public StreamModel() {
    }

    /* @Brief Create this object. */
    public StreamModel(JSONObject json, Context c) {
        // A null json leaves every field at its default, including preview, and skips
        // updateDescriptions, so the styled texts stay null.
        if (json != null) {
            //Persisted
            this.id = json.optLong("_id");
            this.game = JsonUtils.getString(json, "game");
            this.viewers = json.optInt("viewers");
            this.createdAt = JsonUtils.getString(json, "created_at");
            // A missing value gives NaN rather than 0, since optDouble without a fallback returns
            // NaN.
            this.averageFps = json.optDouble("average_fps");
            this.videoHeight = json.optInt("video_height");

            this.preview = new HashMap();
            JSONObject previewJson = json.optJSONObject("preview");
            if (previewJson != null) {
                Iterator<String> it = previewJson.keys();
                while (it.hasNext()) {
                    String key = it.next();
                    String value = JsonUtils.getString(previewJson, key);
                    if (value != null)
                        this.preview.put(key, value);
                }
            }
            JSONObject channelJson = json.optJSONObject("channel");
            // Without a "channel" object, channel stays null.
            if (channelJson != null)
                this.channel = new ChannelModel(channelJson);

            //Generate the text descriptions once all other data is parsed
            String viewersText = numberFormat.format(this.viewers);
            // Without a game, both descriptions only give the viewer count; with one, the short
            // form names the game and the full form adds the count.
            if (this.game == null) {
                String formattedString = c.getString(R.string.stream_for_viewers, viewersText);
                this.fullDescription = formattedString;
                this.shortDescription = formattedString;
            } else {
                this.shortDescription = c.getString(R.string.stream_playing, this.game);
                this.fullDescription = c.getString(R.string.stream_playing, this.game) + " " + c.getString(R.string.stream_for_viewers, viewersText);
            }
            //Update the text value pairs for this object
            this.updateDescriptions();
        }
    }

    /**
     * Must be run again after unparcelling to rebuild the non-persisted styled texts.
     */
    final void updateDescriptions() {
        fullDescriptionText = Html.fromHtml(this.fullDescription);
        shortDescriptionText = Html.fromHtml(this.shortDescription);
    }

    public String getGame() {
        return this.game;
    }

    public int getViewers() {
        return this.viewers;
    }

    public HashMap getPreview() {
        return this.preview;
    }

    public HashMap getImages() {
        return this.preview;
    }

    /** The channel's status (the stream title), or null without a channel. */
    public String getStatus() {
        return channel != null ? channel.getStatus() : null;
    }

    public ChannelModel getChannel() {
        return channel;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public Spanned getFullDescriptionText() {
        return fullDescriptionText;
    }

    public Spanned getShortDescriptionText() {
        return shortDescriptionText;
    }


    public double getAverageFps() {
        return averageFps;
    }

    public int getVideoHeight() {
        return videoHeight;
    }

    /* @Brief Write our data to the specified parcel. */
    @Override
    public void writeToParcel(Parcel out, int flags) {
        parcelWriter.write(this, out);
    }

    /* The object that should be used in parcels to represent this class. */
    public static final Parcelable.Creator CREATOR = new StreamModelCreator();

}
