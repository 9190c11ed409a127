/*
 * Holds one ad's icon URL, target URL, label text and tracking id. It is built from three JSON
 * string keys plus a tracking id that the caller supplies separately. Writing to a Parcel is
 * delegated to a static ParcelWriter built for this class, and CREATOR handles reading it back, as
 * Parcelable requires.
 */
package tv.twitch.android.Models;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

import tv.twitch.android.util.JsonUtils;
import tv.twitch.android.util.Persisted;
import tv.twitch.android.util.ParcelWriter;

/**
 * Ad data passed between components as a Parcelable; fields tagged Persisted are written by
 * the shared helper.
 */
public class KabamAdModel implements Parcelable {

    /**
     * Leaves every field null.
     */
    public KabamAdModel() {
    }

    public KabamAdModel(JSONObject jsonObject, String trackingId) {
        this.iconUrl = JsonUtils.getStringOrNull(jsonObject, "icon_url");
        this.targetUrl = JsonUtils.getStringOrNull(jsonObject, "target_url");
        this.labelText = JsonUtils.getStringOrNull(jsonObject, "label_text");
        // The tracking id does not come from the JSON object.
        this.trackingId = trackingId;
    }

    public String getIconUrl() {
        return this.iconUrl;
    }

    public String getTargetUrl() {
        return this.targetUrl;
    }

    public String getLabelText() {
        return this.labelText;
    }

    public String getTrackingId() {
        return this.trackingId;
    }

    /**
     * Unlike the other fields, this one is public.
     */
    @Persisted
    public String labelText;

    @Persisted
    private String iconUrl;

    @Persisted
    private String targetUrl;

    @Persisted
    private String trackingId;

    /**
     * One helper is shared by all instances, since it depends only on the class.
     */
    static final ParcelWriter parcelHelper = new ParcelWriter(KabamAdModel.class);
    public static final Parcelable.Creator CREATOR = new KabamAdModelCreator();

    @Override
    public int describeContents() {
        // Zero declares that the parcel carries no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        parcelHelper.write(this, dest);
    }
}
