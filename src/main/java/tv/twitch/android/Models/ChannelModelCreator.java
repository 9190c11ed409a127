/*
 * Recreates ChannelModel objects from parcels with ChannelModel.parcelWriter and rebuilds no
 * fields afterwards.
 */
package tv.twitch.android.Models;

/** Parcel creator of ChannelModel. */
class ChannelModelCreator extends ModelCreator {
    ChannelModelCreator() {
        super(ChannelModel.parcelWriter);
    }

    @Override
    public Object[] newArray(int size) {
        return new ChannelModel[size];
    }
}
