/*
 * Recreates FollowedChannelModel objects from parcels with its parcelWriter.
 */
package tv.twitch.android.Models;

/** Parcel creator of FollowedChannelModel. */
class FollowedChannelModelCreator extends ModelCreator {
    FollowedChannelModelCreator() {
        super(FollowedChannelModel.parcelWriter);
    }

    @Override
    public Object[] newArray(int size) {
        return new FollowedChannelModel[size];
    }

    /**
     * Runs after each non-null read, so the followers text is recomputed from the restored fields.
     */
    @Override
    void rebuild(Object model) {
        ((FollowedChannelModel) model).updateFollowersText();
    }
}
