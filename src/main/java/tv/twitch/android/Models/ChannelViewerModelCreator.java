/*
 * Reads ChannelViewerModel back from a parcel with ChannelViewerModel.parcelWriter and builds
 * typed arrays for parcelled lists.
 */
package tv.twitch.android.Models;

/** Parcel creator of ChannelViewerModel. */
class ChannelViewerModelCreator extends ModelCreator {
    ChannelViewerModelCreator() {
        super(ChannelViewerModel.parcelWriter);
    }

    @Override
    public Object[] newArray(int size) {
        return new ChannelViewerModel[size];
    }
}
