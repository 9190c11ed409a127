package tv.twitch.android.Models;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.Html;
import android.text.Spanned;

import java.text.NumberFormat;

import org.json.JSONObject;

import tv.twitch.android.util.JsonUtils;
import tv.twitch.android.util.ParcelWriter;
import tv.twitch.android.util.Persisted;

/**
 * A follow entry: the channel is nested under "channel", while the follow's own id and date sit at
 * the top level.
 */
public class FollowedChannelModel extends ChannelModel implements Parcelable {
    //Static attributes
    /* @Brief Utility objects used for parcelling this object and formatting numbers. */
    static final ParcelWriter parcelWriter = new ParcelWriter(FollowedChannelModel.class);
    private static NumberFormat numberFormat = NumberFormat.getInstance();

    //Persisted properties
    /* @Brief The ID of this follow entry. */
    @Persisted
    private long followId;

    /* @Brief The styled follower count text. */
    private Spanned followersText;

    /* @Brief When the follow was created. */
    @Persisted
    private String followedAt;

    /* @Brief Whether the followed channel is live. */
    @Persisted
    private boolean live;

    //Constructors
    public FollowedChannelModel() {
    }

    /* @Brief Create this object. */
    public FollowedChannelModel(JSONObject json) {
        // A missing "channel" passes null, giving an empty channel with zero followers.
        super(json.optJSONObject("channel"));
        //Persisted
        this.followedAt = JsonUtils.getString(json, "created_at");
        // Kept apart from the inherited channelId, which holds the channel's id, not the follow's.
        this.followId = json.optLong("_id");
        this.live = json.optBoolean("live");
        //Build the follower text from the follower count
        this.updateFollowersText();
    }

    /**
     * followersText is not Persisted, so this must be run again after unparcelling to rebuild it;
     * e.g. 1234 becomes bold "1,234" followers in an English locale.
     */
    final void updateFollowersText() {
        String htmlString = "<b>" + numberFormat.format(this.getFollowers()) + "</b> followers";
        followersText = Html.fromHtml(htmlString);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public Spanned getFollowersText() {
        return followersText;
    }

    public boolean isOnline() {
        return live;
    }


    /* @Brief Write our data to the specified parcel. */
    @Override
    public void writeToParcel(Parcel out, int flags) {
        parcelWriter.write(this, out);
    }

    /* The object that should be used in parcels to represent this class. */
    public static final Parcelable.Creator CREATOR = new FollowedChannelModelCreator();
}
