/*
 * Recreates PersonModel objects from parcels with PersonModel.parcelWriter.
 */
package tv.twitch.android.Models;

/** Parcel creator of PersonModel. */
class PersonModelCreator extends ModelCreator {
    PersonModelCreator() {
        super(PersonModel.parcelWriter);
    }

    @Override
    public Object[] newArray(int size) {
        return new PersonModel[size];
    }

    /**
     * After each non-null read, the summary text is recomputed from the restored fields.
     */
    @Override
    void rebuild(Object model) {
        ((PersonModel) model).updateSummaryText();
    }
}
