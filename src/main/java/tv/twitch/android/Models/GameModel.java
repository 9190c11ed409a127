package tv.twitch.android.Models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONObject;

import tv.twitch.android.util.JsonUtils;
import tv.twitch.android.util.ParcelWriter;
import tv.twitch.android.util.Persisted;

/**
 * Game data with image URL maps keyed by size name, copied from the JSON sub-objects.
 */
public class GameModel extends BaseModel implements Parcelable {
    //Static attributes
    /* @Brief Utility object used for parcelling/unparcelling this object. */
    static final ParcelWriter parcelWriter = new ParcelWriter(GameModel.class);

    //Persisted properties
    /* @Brief A dictionary containing box images for the game of differing sizes. */
    @Persisted
    private HashMap box;

    /* @Brief The database record ID associated with the Twitch game represented by this object. */
    @Persisted
    private long id;

    /* @Brief A dictionary containing logo images of differing sizes. */
    @Persisted
    private HashMap logo;

    /* @Brief The name of the game that is represented by this object. */
    @Persisted
    private String name;


    @Persisted
    private long giantBombId;

    //Constructors
    public GameModel() {
    }

    /* @Brief Create this object. */
    public GameModel(JSONObject json) {
        //Persisted
        this.id = json.optLong("_id");
        this.name = JsonUtils.getString(json, "name");
        this.giantBombId = json.optLong("giantbomb_id");

        // The maps are always created, so getBoxArt never returns null for a JSON-built model, only
        // an empty map.
        this.box = new HashMap();
        JSONObject boxJson = json.optJSONObject("box");
        if (boxJson != null) {
            Iterator<String> it = boxJson.keys();
            while (it.hasNext()) {
                String key = it.next();
                String value = JsonUtils.getString(boxJson, key);
                // Entries for which JsonUtils.getString returns null are skipped, so the maps
                // never hold null values.
                if (value != null)
                    this.box.put(key, value);
            }
        }
        this.logo = new HashMap();
        JSONObject logoJson = json.optJSONObject("logo");
        if (logoJson != null) {
            Iterator<String> it = logoJson.keys();
            while (it.hasNext()) {
                String key = it.next();
                String value = JsonUtils.getString(logoJson, key);
                if (value != null)
                    this.logo.put(key, value);
            }
        }
    }

    /**
     * Models made by the no-argument constructor return null here until they are filled from a
     * parcel.
     */
    public String getName() {
        return this.name;
    }

    public HashMap getBoxArt() {
        return this.box;
    }

    public HashMap getImages() {
        return this.box;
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

    /* The object that should be used in parcels to represent this class. */
    public static final Parcelable.Creator CREATOR = new GameModelCreator();
}
