package tv.twitch.android.Models;

/** Parcel creator of UserModel. */
class UserModelCreator extends ModelCreator {
    UserModelCreator() {
        super(UserModel.logger);
    }

    @Override
    public Object[] newArray(int size) {
        return new UserModel[size];
    }
}
