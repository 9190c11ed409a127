/*
 * Callbacks for one featured-streams load: the stream list on success, or the API error on
 * failure.
 */
package tv.twitch.android.api;

import java.util.List;

/** The featured streams (StreamModel). */
public interface FeaturedStreamsListener {
    void onFeaturedStreamsLoaded(List streams);

    void onFeaturedStreamsError(ApiError error);
}
