package tv.twitch.android.api;

import java.util.List;

/**
 * A page of a channel's videos (VodModel) with their total. Screens take the error as
 * onRequestFailed or as onError; the loader calls onRequestFailed, which passes it on to onError.
 */
public interface VodListListener {
    void onVodsLoaded(List vods, int total);

    default void onRequestFailed(ApiError error) {
        onError(error);
    }

    default void onError(ApiError error) {
    }
}
