package tv.twitch.android.Models;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.Html;
import android.text.Spanned;

import java.text.NumberFormat;

import org.json.JSONObject;

import tv.twitch.android.util.ParcelWriter;
import tv.twitch.android.util.Persisted;
import tv.twitch.android.viewer.R;

/**
 * A channel plus an optional live stream and a localized summary built from the follower count.
 */
public class PersonModel extends ChannelModel {
    //Static attributes
    /* @Brief Utility objects used for parcelling this object and formatting numbers. */
    static final ParcelWriter parcelWriter = new ParcelWriter(PersonModel.class);
    private static NumberFormat numberFormat = NumberFormat.getInstance();

    //Persisted properties
    /* @Brief The stream of this person, or null if not set. */
    @Persisted
    private StreamModel stream;

    /* @Brief The styled version of the summary. */
    private Spanned summaryText;

    /* @Brief The summary HTML built from the follower count. */
    @Persisted
    private String summary;

    public PersonModel() {
    }

    /* @Brief Create this object. */
    public PersonModel(JSONObject json, Context c) {
        // The json is the channel object itself, not a wrapper around it.
        super(json);
        //Build the summary text from the follower count
        this.summary = c.getString(R.string.person_summary, this.getFollowers());
        this.updateSummaryText();
    }

    /**
     * Must be called after unparcelling, since summaryText is not persisted; Html.fromHtml throws
     * if summary is null.
     */
    final void updateSummaryText() {
        summaryText = Html.fromHtml(this.summary);
    }

    public void setStream(StreamModel streamModel) {
        this.stream = streamModel;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public StreamModel getStream() {
        return stream;
    }

    /**
     * False both before setStream is called and after null is passed to it.
     */
    public boolean hasStream() {
        return stream != null;
    }

    public Spanned getDescription() {
        return summaryText;
    }

    /* @Brief Write our data to the specified parcel. */
    @Override
    public void writeToParcel(Parcel out, int flags) {
        parcelWriter.write(this, out);
    }

    public static final Parcelable.Creator CREATOR = new PersonModelCreator();
}
