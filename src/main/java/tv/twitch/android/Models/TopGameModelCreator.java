/*
 * Recreates TopGameModel objects from parcels with TopGameModel.parcelWriter, and newArray
 * supplies typed arrays.
 */
package tv.twitch.android.Models;

/** Parcel creator of TopGameModel. */
class TopGameModelCreator extends ModelCreator {
    TopGameModelCreator() {
        super(TopGameModel.parcelWriter);
    }

    @Override
    public Object[] newArray(int size) {
        return new TopGameModel[size];
    }
}
