package tv.twitch.android.loaders;

import tv.twitch.android.Models.UserModel;

/** A user by login, or that it could not be loaded. */
public interface UserLoadListener {
    void onUserLoaded(UserModel user);

    void onRequestFailed();
}
