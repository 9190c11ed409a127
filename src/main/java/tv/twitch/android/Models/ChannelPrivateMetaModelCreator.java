/*
 * Recreates ChannelPrivateMetaModel objects from parcels through its parcelWriter, and newArray
 * supplies correctly typed arrays.
 */
package tv.twitch.android.Models;

/** Parcel creator of ChannelPrivateMetaModel. */
class ChannelPrivateMetaModelCreator extends ModelCreator {
    ChannelPrivateMetaModelCreator() {
        super(ChannelPrivateMetaModel.parcelWriter);
    }

    @Override
    public Object[] newArray(int size) {
        return new ChannelPrivateMetaModel[size];
    }
}
