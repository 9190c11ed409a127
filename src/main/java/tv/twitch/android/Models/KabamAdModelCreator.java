/*
 * Recreates KabamAdModel objects from parcels with KabamAdModel.parcelHelper, which ModelCreator
 * uses as its ParcelWriter.
 */
package tv.twitch.android.Models;

/** Parcel creator of KabamAdModel. */
class KabamAdModelCreator extends ModelCreator {
    KabamAdModelCreator() {
        super(KabamAdModel.parcelHelper);
    }

    @Override
    public Object[] newArray(int size) {
        return new KabamAdModel[size];
    }
}
