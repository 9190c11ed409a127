package tv.twitch.android.Models;

import android.os.Parcel;
import android.os.Parcelable;

import tv.twitch.android.util.ParcelWriter;

/**
 * Base of the models' parcel creators: reads a model back with the ParcelWriter that wrote it,
 * then lets the subclass rebuild the fields that are not persisted.
 */
abstract class ModelCreator implements Parcelable.Creator {
    private final ParcelWriter writer;

    ModelCreator(ParcelWriter writer) {
        this.writer = writer;
    }

    @Override
    public Object createFromParcel(Parcel parcel) {
        Object model = writer.read(parcel);
        if (model != null) {
            rebuild(model);
        }
        return model;
    }

    /** Recomputes derived, non-persisted fields of a model just read. */
    void rebuild(Object model) {
    }
}
