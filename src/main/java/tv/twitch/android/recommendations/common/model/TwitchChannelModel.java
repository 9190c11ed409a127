/*
 * Holds one channel's fields read from a JSON object. TwitchStreamModel builds it from a stream's
 * "channel" object and uses the channel name as that stream's identity. Missing keys take the
 * org.json defaults: empty strings, zero numbers and false flags.
 */
package tv.twitch.android.recommendations.common.model;

import org.json.JSONObject;

public class TwitchChannelModel {
    private long mId;
    private String mName;
    private String mDisplayName;
    private String mGame;
    private String mStatus;
    private String mBackgroundURL;
    private String mBannerURL;
    private String mVideoBannerURL;
    private String mLogoURL;
    private String mProfileBannerURL;
    private String mProfileBannerBackgroundColor;
    private int mFollowers;
    private int mViews;
    private int mDelay;
    private boolean mMature;
    private boolean mPartner;
    private boolean mAbuseReported;
    private String mLanguage;
    private String mCreatedAt;
    private String mUpdatedAt;

    /**
     * Leaves every field at the Java default, so here the string getters return null, unlike after
     * the JSON constructor.
     */
    public TwitchChannelModel() {

    }

    /**
     * A null json leaves the same defaults as the no-argument constructor instead of throwing.
     */
    public TwitchChannelModel(JSONObject json) {
        if (json == null) {
            return;
        }

        // A missing or non-numeric "_id" gives 0.
        mId = json.optLong("_id");
        // TwitchStreamModel compares this name in equals, hashCode and listContainsModel, and uses
        // it to build the deep link.
        mName = json.optString("name");
        mDisplayName = json.optString("display_name");
        mGame = json.optString("game");
        mStatus = json.optString("status");
        mBackgroundURL = json.optString("background");
        mBannerURL = json.optString("banner");
        mVideoBannerURL = json.optString("video_banner");
        mLogoURL = json.optString("logo");
        mProfileBannerURL = json.optString("profile_banner");
        // Kept as the raw JSON string; it is not parsed into a color here.
        mProfileBannerBackgroundColor = json.optString("profile_banner_background_color");
        mFollowers = json.optInt("followers");
        mViews = json.optInt("views");
        mDelay = json.optInt("delay");
        mMature = json.optBoolean("mature");
        mPartner = json.optBoolean("partner");
        mAbuseReported = json.optBoolean("abuse_reported");
        mLanguage = json.optString("language");
        // Both timestamps are kept as raw strings, with no date parsing.
        mCreatedAt = json.optString("created_at");
        mUpdatedAt = json.optString("updated_at");
    }


    public boolean getAbuseReported() {
        return mAbuseReported;
    }

    public String getBackgroundURL() {
        return mBackgroundURL;
    }

    public String getBannerURL() {
        return mBannerURL;
    }

    public String getCreatedAt() {
        return mCreatedAt;
    }

    public int getDelay() {
        return mDelay;
    }

    public String getDisplayName() {
        return mDisplayName;
    }

    public int getFollowers() {
        return mFollowers;
    }

    public String getGame() {
        return mGame;
    }

    public long getId() {
        return mId;
    }

    public boolean getIsMature() {
        return mMature;
    }

    public boolean getIsPartner() {
        return mPartner;
    }

    public String getLanguage() {
        return mLanguage;
    }

    public String getLogoURL() {
        return mLogoURL;
    }

    /**
     * Null only after the no-argument constructor; with JSON input, a missing name is an empty
     * string.
     */
    public String getName() {
        return mName;
    }

    public String getProfileBannerBackgroundColor() {
        return mProfileBannerBackgroundColor;
    }

    public String getProfileBannerURL() {
        return mProfileBannerURL;
    }

    public String getStatus() {
        return mStatus;
    }

    public String getUpdatedAt() {
        return mUpdatedAt;
    }

    public String getVideoBannerURL() {
        return mVideoBannerURL;
    }

    public int getViews() {
        return mViews;
    }
}
