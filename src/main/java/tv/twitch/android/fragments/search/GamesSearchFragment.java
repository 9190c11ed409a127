/*
 * Shows game search results from a single fetch. requestSearch asks ChannelLoader for games
 * matching the query with no page size or offset. onGamesLoaded turns each game into a list item,
 * shows the empty view when nothing came back, and reports to analytics when a refresh was
 * requested. Because there is no paging, an error needs no offset rollback.
 */
package tv.twitch.android.fragments.search;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;

import java.util.List;

import tv.twitch.android.Models.GameModel;
import tv.twitch.android.adapters.items.GameListItem;
import tv.twitch.android.api.ApiError;
import tv.twitch.android.api.ChannelLoader;
import tv.twitch.android.api.GamesSearchListener;

public class GamesSearchFragment extends SearchListFragment implements
        GamesSearchListener {

    @Override
    public void onGamesLoaded(List items, String queryName) {
        FragmentActivity act = getActivity();
        // Replies for a detached fragment or an older query are dropped.
        if (act == null || !queryName.equals(query)) return;
        hasResults = true;

        for (GameModel game : (List<GameModel>) items) {
            GameListItem item = new GameListItem(act, game);
            searchResults.addItem(item, game.getName());
        }

        if (searchResults.size() <= 0)
            this.setEmptyVisible(true);

        adapter.notifyDataSetChanged();
        setLoadingVisible(false);

        if (refreshRequested) {
            trackResults(queryName, searchType);
        }

    }

    @Override
    public void onSearchError(ApiError error) {
        showNetworkError();

        // After a failure with nothing shown, searching is cleared so the next setQuery call sends
        // a new request; otherwise the existing list stays as it is.
        if (searchResults.size() <= 0)
            searching = false;

        setLoadingVisible(false);
    }

    @Override
    public void resetSearch(boolean hideLoading) {
        super.resetSearch(hideLoading);
        searchResults.clear();
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void requestSearch() {
        if (!searching) setLoadingVisible(true);
        setEmptyVisible(false);
        searching = true;
        ChannelLoader.getInstance(getActivity()).searchGames(query, this);
    }

    @Override
    public void onAttach(Activity act) {
        super.onAttach(act);
        searchType = "games";
    }

}
