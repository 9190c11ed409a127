/*
 * Recreates MutedSegmentModel objects from parcels with its parcelWriter and supplies
 * MutedSegmentModel arrays for parcelled lists.
 */
package tv.twitch.android.Models;

/** Parcel creator of MutedSegmentModel. */
class MutedSegmentModelCreator extends ModelCreator {
    MutedSegmentModelCreator() {
        super(MutedSegmentModel.parcelWriter);
    }

    @Override
    public Object[] newArray(int size) {
        return new MutedSegmentModel[size];
    }
}
