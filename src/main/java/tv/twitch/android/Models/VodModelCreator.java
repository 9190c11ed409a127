/*
 * Recreates VodModel objects from parcels with VodModel.parcelWriter, with nothing rebuilt.
 */
package tv.twitch.android.Models;

/** Parcel creator of VodModel. */
class VodModelCreator extends ModelCreator {
    VodModelCreator() {
        super(VodModel.parcelWriter);
    }

    @Override
    public Object[] newArray(int size) {
        return new VodModel[size];
    }
}
