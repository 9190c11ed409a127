package tv.twitch.android.api;

import java.util.List;

import tv.twitch.android.Models.GameModel;

/**
 * A page of games with their total. Screens take the error as onGamesError or as onError; the
 * loader calls onGamesError, which passes it on to onError.
 */
public interface GamesListener {
    void onGamesLoaded(List<GameModel> games, int total);

    default void onGamesError(ApiError error) {
        onError(error);
    }

    default void onError(ApiError error) {
    }
}
