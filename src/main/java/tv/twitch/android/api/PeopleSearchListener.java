package tv.twitch.android.api;

import java.util.List;

/** Channels (PersonModel) matching a query, with their total and the query. */
public interface PeopleSearchListener {
    void onPeopleLoaded(List people, int total, String query);

    void onSearchError(ApiError error);
}
