package tv.twitch.android.Models;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

import tv.twitch.android.util.JsonUtils;
import tv.twitch.android.util.ParcelWriter;
import tv.twitch.android.util.Persisted;

/**
 * A user profile; the three-string constructor builds one without a database id or bio.
 */
public class UserModel extends BaseModel implements Parcelable {
    //Static attributes
    /* @Brief Utility object used for parcelling/unparcelling this object. */
    static final ParcelWriter parcelWriter = new ParcelWriter(UserModel.class);
    public static final Parcelable.Creator CREATOR = new UserModelCreator();

    //Persisted properties
    /* @Brief The user's bio. */
    @Persisted
    private String bio;

    /* @Brief The database record ID associated with this object. */
    @Persisted
    private long id;

    /* @Brief The user's logo URL. */
    @Persisted
    private String logo;

    /* @Brief Their formatted display name. */
    @Persisted
    private String displayName;

    /* @Brief Their unformatted name. */
    @Persisted
    private String name;


    //Constructors
    public UserModel() {
    }

    /* @Brief Create this object. */
    public UserModel(JSONObject json) {
        //Persisted
        this.id = json.optLong("_id");
        this.name = JsonUtils.getString(json, "name");
        this.displayName = JsonUtils.getString(json, "display_name");
        this.logo = JsonUtils.getString(json, "logo");
        this.bio = JsonUtils.getString(json, "bio");
    }

    /**
     * Used where only name, display name and logo are known; id 0 marks the record as having no
     * database id.
     */
    public UserModel(String name, String displayName, String logo) {
        this.id = 0L;
        this.name = name;
        this.displayName = displayName;
        this.logo = logo;
        // bio is always null for models built this way.
        this.bio = null;
    }

    public String getDisplayName() {
        return this.displayName;
    }

    public String getName() {
        return this.name;
    }

    public String getLogoUrl() {
        return this.logo;
    }


    /**
     * Null when the JSON had no usable bio, or when the model was built from the three-string
     * constructor.
     */
    public String getBio() {
        return this.bio;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /* @Brief Write our data to the specified parcel. */
    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // Only Persisted fields travel through the parcel.
        parcelWriter.write(this, parcel);
    }
}
