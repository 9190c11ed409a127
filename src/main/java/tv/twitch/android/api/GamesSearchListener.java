package tv.twitch.android.api;

import java.util.List;

/** Games (GameModel) matching a query, with the query. */
public interface GamesSearchListener {
    void onGamesLoaded(List games, String query);

    void onSearchError(ApiError error);
}
