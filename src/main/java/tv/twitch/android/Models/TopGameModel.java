package tv.twitch.android.Models;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

import tv.twitch.android.util.ParcelWriter;
import tv.twitch.android.util.Persisted;

/**
 * Entry in a top-games list: the game sits under "game", and the counts are at the top level.
 */
public class TopGameModel extends GameModel implements Parcelable {
    //Static attributes
    /* @Brief Utility object used for parcelling/unparcelling this object. */
    static final ParcelWriter parcelWriter = new ParcelWriter(TopGameModel.class);

    //Persisted properties
    /* @Brief The number of channels associated with this game. */
    @Persisted
    private long channels;

    /* @Brief The number of viewers of this game. */
    @Persisted
    private long viewers;

    //Constructors
    public TopGameModel() {
    }

    /* @Brief Create this object. */
    public TopGameModel(JSONObject json) {
        // A missing "game" passes null, and GameModel's constructor throws on null.
        super(json.optJSONObject("game"));
        //Persisted
        this.viewers = json.optLong("viewers");
        // Stored as long, unlike the int view counts in StreamModel.
        this.channels = json.optLong("channels");
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /* @Brief Write our data to the specified parcel. */
    @Override
    public void writeToParcel(Parcel out, int flags) {
        parcelWriter.write(this, out);
    }

    /* The object that should be used in parcels to represent this class. */
    public static final Parcelable.Creator CREATOR = new TopGameModelCreator();
}
