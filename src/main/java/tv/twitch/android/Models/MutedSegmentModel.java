package tv.twitch.android.Models;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

import tv.twitch.android.util.ParcelWriter;
import tv.twitch.android.util.Persisted;

/**
 * A muted span of media, with its end stored so callers need not add offset and duration
 * themselves.
 */
public class MutedSegmentModel extends BaseModel implements Parcelable {
    //Static attributes
    /* @Brief Utility object used for parcelling/unparcelling this object. */
    static final ParcelWriter parcelWriter = new ParcelWriter(MutedSegmentModel.class);
    /* The object that should be used in parcels to represent this class. */
    public static final Parcelable.Creator CREATOR = new MutedSegmentModelCreator();

    //Persisted properties
    /* The offset from the start for the muted section. */
    @Persisted
    private int offset;

    /* The duration of the muted section. */
    @Persisted
    private int duration;

    /* The end of the muted section (offset plus duration). */
    @Persisted
    private int endOffset;


    //Constructors
    public MutedSegmentModel() {
    }

    /* @Brief Create this object. */
    public MutedSegmentModel(JSONObject json) {
        // Missing keys give 0, so a segment with neither key is empty and sits at the start.
        this.offset = json.optInt("offset", 0);
        this.duration = json.optInt("duration", 0);
        // Derived once here; e.g. offset 30 and duration 15 give endOffset 45. Values near
        // Integer.MAX_VALUE wrap negative.
        this.endOffset = this.offset + this.duration;
    }

    public int getOffset() {
        return this.offset;
    }


    public int getEndOffset() {
        return this.endOffset;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /* @Brief Write our data to the specified parcel. */
    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcelWriter.write(this, parcel);
    }
}
