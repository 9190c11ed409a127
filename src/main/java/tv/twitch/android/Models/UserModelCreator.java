/*
 * Recreates UserModel objects from parcels with UserModel.parcelWriter, with nothing rebuilt.
 */
package tv.twitch.android.Models;

/** Parcel creator of UserModel. */
class UserModelCreator extends ModelCreator {
    UserModelCreator() {
        super(UserModel.parcelWriter);
    }

    @Override
    public Object[] newArray(int size) {
        return new UserModel[size];
    }
}
