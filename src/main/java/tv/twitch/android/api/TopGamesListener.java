package tv.twitch.android.api;

import java.util.List;

/** A page of top games (TopGameModel). */
public interface TopGamesListener {
    void onTopGamesLoaded(List games);

    void onTopGamesError(ApiError error);
}
