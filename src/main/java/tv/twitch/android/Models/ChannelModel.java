/*
 * Holds one channel's public data, filled from a channel JSON object, and carries it between
 * Android components as a Parcelable. Reads go through plain getters, and a privateMeta block can
 * be attached afterwards. Parcel writing is handed to a shared ParcelWriter, and reading to the
 * CREATOR object.
 */
package tv.twitch.android.Models;

import android.os.Parcel;
import android.os.Parcelable;

import java.text.NumberFormat;

import org.json.JSONObject;

import tv.twitch.android.fragments.profile.ChannelProfileItem;
import tv.twitch.android.util.JsonUtils;
import tv.twitch.android.util.ParcelWriter;
import tv.twitch.android.util.Persisted;

public class ChannelModel extends BaseModel implements Parcelable, ChannelProfileItem {

    /**
     * One writer is built for this class and shared by every instance, so the parcel layout is
     * decided by ParcelWriter rather than by this class.
     */
    static final ParcelWriter parcelWriter = new ParcelWriter(ChannelModel.class);
    private static NumberFormat numberFormat = NumberFormat.getInstance();

    @Persisted
    private String background;
    @Persisted
    private String banner;
    @Persisted
    private long channelId;
    @Persisted
    private String createdAt;
    @Persisted
    private String displayName;
    @Persisted
    private String game;
    @Persisted
    private String language;
    @Persisted
    private String logo;
    @Persisted
    private String name;
    @Persisted
    private String profileBanner;
    @Persisted
    private String profileBannerBackgroundColor;
    @Persisted
    private String status;
    @Persisted
    private String updatedAt;
    @Persisted
    private String videoBanner;

    /**
     * Never filled from the channel JSON; it stays null until setPrivateMeta is called.
     */
    @Persisted
    private ChannelPrivateMetaModel privateMeta;

    @Persisted
    private int views;
    @Persisted
    private int followers;
    @Persisted
    private boolean partner;

    @Persisted
    private boolean abuseReported;

    @Persisted
    private int delay;

    @Persisted
    private boolean mature;


    /**
     * Leaves every field at its Java default, for use by the creator when it rebuilds an object
     * from a parcel.
     */
    public ChannelModel() {
    }

    /**
     * A null object is accepted and yields the same all-default model as the no-arg constructor.
     */
    public ChannelModel(JSONObject channelJson) {
        if (channelJson != null) {
            // optLong gives 0 when "_id" is missing or not numeric, so an id of 0 means no usable
            // id was sent.
            channelId = channelJson.optLong("_id");

            name = JsonUtils.getString(channelJson, "name");
            displayName = JsonUtils.getString(channelJson, "display_name");
            game = JsonUtils.getString(channelJson, "game");
            status = JsonUtils.getString(channelJson, "status");

            background = JsonUtils.getString(channelJson, "background");
            banner = JsonUtils.getString(channelJson, "banner");
            videoBanner = JsonUtils.getString(channelJson, "video_banner");
            logo = JsonUtils.getString(channelJson, "logo");

            profileBanner = JsonUtils.getString(channelJson, "profile_banner");
            profileBannerBackgroundColor = JsonUtils.getString(channelJson, "profile_banner_background_color");

            // The optInt and optBoolean calls fall back to 0 and false, so a missing count reads
            // the same as a real zero, and a missing flag the same as false.
            followers = channelJson.optInt("followers");
            views = channelJson.optInt("views");
            delay = channelJson.optInt("delay");

            mature = channelJson.optBoolean("mature");
            partner = channelJson.optBoolean("partner");
            abuseReported = channelJson.optBoolean("abuse_reported");

            language = JsonUtils.getString(channelJson, "language");
            createdAt = JsonUtils.getString(channelJson, "created_at");
            updatedAt = JsonUtils.getString(channelJson, "updated_at");
        }
    }

    @Override
    public String getName() {
        return this.name;
    }

    /**
     * Replaces any earlier value, and null clears it.
     */
    public void setPrivateMeta(ChannelPrivateMetaModel channelPrivateMeta) {
        this.privateMeta = channelPrivateMeta;
    }

    public String getDisplayName() {
        return this.displayName;
    }

    public String getGame() {
        return this.game;
    }

    public String getStatus() {
        return this.status;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getLogo() {
        return this.logo;
    }

    /**
     * Returns the same field as getLogo.
     */
    public String getLogoUrl() {
        return this.logo;
    }

    public String getProfileBanner() {
        return this.profileBanner;
    }

    public int getFollowers() {
        return this.followers;
    }

    public int getViews() {
        return this.views;
    }

    public boolean isPartner() {
        return this.partner;
    }

    public ChannelPrivateMetaModel getPrivateMeta() {
        return this.privateMeta;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // Overrides of this method in subclasses pass their own class's writer, so each class's
        // parcel matches its own creator.
        parcelWriter.write(this, parcel);
    }

    /**
     * Parcel reading is handled by the creator, which is expected to pair with the parcelWriter used
     * in writeToParcel.
     */
    public static final Parcelable.Creator CREATOR = new ChannelModelCreator();

}
