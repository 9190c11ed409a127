/*
 * Holds the viewer's relation to a channel, namely a subscription string, an ad-free subscription
 * flag, a Steam id and an RTMP option, parsed from a JSON object. Like the other models, it writes
 * itself to a Parcel through a shared ParcelWriter.
 */
package tv.twitch.android.Models;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

import tv.twitch.android.util.JsonUtils;
import tv.twitch.android.util.ParcelWriter;
import tv.twitch.android.util.Persisted;

public class ChannelViewerModel implements Parcelable {

    static final ParcelWriter parcelWriter = new ParcelWriter(ChannelViewerModel.class);
    @Persisted
    private String chansub = null;

    @Persisted
    private boolean hasAdFreeSubscription = false;

    @Persisted
    private String steamId = null;

    @Persisted
    private boolean useNewRtmpImpl = false;


    /**
     * Used when the creator rebuilds an object from a parcel, so the field initializers apply:
     * useNewRtmpImpl is false here.
     */
    public ChannelViewerModel() {

    }

    /**
     * The JSON must not be null, since optBoolean is called on it directly.
     */
    public ChannelViewerModel(JSONObject json) {
        this.chansub = JsonUtils.getString(json, "chansub");
        this.hasAdFreeSubscription = json.optBoolean("has_ad_free_subscription", false);
        this.steamId = JsonUtils.getString(json, "steam_id");
        // A missing key gives true, unlike the field's initial false, so a JSON-built model and an
        // empty one differ on this flag.
        this.useNewRtmpImpl = json.optBoolean("use_new_rtmp_impl", true);
    }

    public String getChansub() {
        return this.chansub;
    }

    public boolean hasAdFreeSubscriptionFlag() {
        return this.hasAdFreeSubscription;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcelWriter.write(this, parcel);
    }

    public static final Parcelable.Creator CREATOR = new ChannelViewerModelCreator();
}
