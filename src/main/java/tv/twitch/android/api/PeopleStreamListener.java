package tv.twitch.android.api;

import java.util.Map;

/** The live streams of some channels, by channel name, with the query passed through. */
public interface PeopleStreamListener {
    void onPeopleStreamsLoaded(Map streams, String query);

    void onPeopleError(ApiError error);
}
