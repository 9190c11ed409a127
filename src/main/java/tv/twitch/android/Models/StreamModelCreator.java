/*
 * Recreates StreamModel objects from parcels with StreamModel.parcelWriter.
 */
package tv.twitch.android.Models;

/** Parcel creator of StreamModel. */
class StreamModelCreator extends ModelCreator {
    StreamModelCreator() {
        super(StreamModel.parcelWriter);
    }

    @Override
    public Object[] newArray(int size) {
        return new StreamModel[size];
    }

    /**
     * Each non-null StreamModel that is read back gets its descriptions recomputed from the
     * restored fields.
     */
    @Override
    void rebuild(Object model) {
        ((StreamModel) model).updateDescriptions();
    }
}
