package tv.twitch.android.Models;

/** Parcel creator of FollowedChannelModel. */
class FollowedChannelModelCreator extends ModelCreator {
    FollowedChannelModelCreator() {
        super(FollowedChannelModel.logger);
    }

    @Override
    public Object[] newArray(int size) {
        return new FollowedChannelModel[size];
    }

    @Override
    void rebuild(Object model) {
        ((FollowedChannelModel) model).updateFollowersText();
    }
}
