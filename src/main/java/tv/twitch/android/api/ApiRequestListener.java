package tv.twitch.android.api;

/** Outcome of a web API request that has no result to hand on. */
public interface ApiRequestListener {
    void onRequestSucceeded();

    void onRequestFailed(ApiError error);
}
