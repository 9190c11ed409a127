/*
 * Holds channel settings that come back in a separate private response, such as the preroll and
 * postroll flags and an ad-service id. It parses a JSON object into these fields and is written to
 * parcels through a shared ParcelWriter.
 */
package tv.twitch.android.Models;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

import tv.twitch.android.util.JsonUtils;
import tv.twitch.android.util.ParcelWriter;
import tv.twitch.android.util.Persisted;

public class ChannelPrivateMetaModel implements Parcelable {

    static final ParcelWriter parcelWriter = new ParcelWriter(ChannelPrivateMetaModel.class);

    @Persisted
    private String name = null;

    @Persisted
    private boolean prerolls = true;

    @Persisted
    private boolean postrolls = true;

    @Persisted
    private String steamId = null;

    @Persisted
    private boolean partner = false;

    @Persisted
    private String liveRailId = null;

    public ChannelPrivateMetaModel() {
    }

    /**
     * The JSON must not be null, because optBoolean is called on it directly; there is no guard as
     * in ChannelModel.
     */
    public ChannelPrivateMetaModel(JSONObject json) {
        name = JsonUtils.getString(json, "name");
        // Missing flags fall back to the same values as the field initializers: prerolls and
        // postrolls on, partner off.
        prerolls = json.optBoolean("prerolls", true);
        postrolls = json.optBoolean("postrolls", true);
        partner = json.optBoolean("partner", false);
        steamId = JsonUtils.getString(json, "steam_id");
        // isNull is true for a missing key as well as an explicit JSON null, so liveRailId then
        // stays null.
        if (!json.isNull("liverail_id")) {
            // The number is kept as its decimal text, so 12345 or "12345" both give "12345"; a
            // value that cannot be read as a number gives "0".
            liveRailId = String.valueOf(json.optLong("liverail_id"));
        }
    }

    public String getLiveRailId() {
        return liveRailId;
    }

    public boolean arePrerollsEnabled() {
        return prerolls;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcelWriter.write(this, parcel);
    }

    public static final Parcelable.Creator CREATOR = new ChannelPrivateMetaModelCreator();
}
