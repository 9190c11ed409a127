/*
 * A paged grid of top games, fetched through ChannelLoader 25 at a time. gameOffset counts the
 * games received and serves as the offset of the next page, while the loading flag lets only one
 * request run at a time. The first page loads when a view is created with an empty list.
 * GridScrollListener gives PagingScrollListener a callback to loadGames for later pages.
 * onGamesLoaded appends items and refreshes the adapter. onAttach resets the list, offset and
 * adapter, and onDestroyView clears the list and offset again.
 */
package tv.twitch.android.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import java.util.List;

import tv.twitch.android.Models.TopGameModel;
import tv.twitch.android.adapters.GameItem;
import tv.twitch.android.adapters.GridAdapter;
import tv.twitch.android.adapters.items.ItemCollection;
import tv.twitch.android.adapters.navigation.BrowseSection;
import tv.twitch.android.api.ApiError;
import tv.twitch.android.api.ChannelLoader;
import tv.twitch.android.api.GamesListener;
import tv.twitch.android.apps.LandingActivity;
import tv.twitch.android.util.AccountManager;
import tv.twitch.android.util.ActivityUtils;
import tv.twitch.android.util.AnalyticsTracker;
import tv.twitch.android.viewer.R;
import tv.twitch.android.widget.AdjustingGridView;
import tv.twitch.android.adapters.core.RowClickListener;
import tv.twitch.android.widget.PagingScrollListener;

public class GamesListFragment extends TwitchFragment implements GamesListener {
    /**
     * Number of games appended so far. For example, it is 50 after two full pages, so the third
     * request asks for offset 50.
     */
    private int gameOffset;
    private AdjustingGridView gridView;
    private ItemCollection gameList;
    GridAdapter adapter;
    private boolean loading;
    private AnalyticsTracker analytics;

    private void setupGridListeners(final Activity activity) {
        gridView.setOnItemClickListener(new GameClickListener(this));

        gridView.setOnScrollListener(new GridScrollListener(this, activity));
    }

    /**
     * The loading flag blocks overlapping requests. It is cleared in onGamesLoaded, onError and
     * onDestroyView.
     */
    final void loadGames(Activity activity) {
        if (!loading) {
            loading = true;
            // The page size is 25, but the offset grows by the number of games actually returned.
            ChannelLoader.getInstance(activity).loadTopGames(25, gameOffset, this);
        }
    }

    private void trackScreen() {
        analytics.trackScreen(medium, contentType);
    }

    @Override
    public void onGamesLoaded(List topGames, int totalHint) {
        FragmentActivity activity = getActivity();
        // Results are dropped if they arrive after the activity is gone, or after onDestroyView
        // cleared the flag.
        if (activity != null && loading) {
            for (TopGameModel game : (List<TopGameModel>) topGames) {
                GameItem item = new GameItem(activity, game);
                gameList.addItem(item, game.getName());
                ++gameOffset;
            }
            loading = false;

            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onError(ApiError error) {
        // Cleared even without an activity, so a later scroll can retry the same offset.
        loading = false;
        Activity activity = getActivity();
        if (activity != null) {
            Toast toast = Toast.makeText(activity, activity.getString(R.string.network_error), Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        }
    }

    @Override
    public void onPlayerEvent(PlayerEvent event) {
        // Counts a screen view again when the player closes or moves to the overlay.
        if (event == PlayerEvent.PLAYER_CLOSED || event == PlayerEvent.PLAYER_TO_OVERLAY) {
            trackScreen();
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Reset on every attach; the new adapter wraps the new list, so both stay paired.
        gameOffset = 0;
        loading = false;
        gameList = new ItemCollection();
        adapter = new GridAdapter(activity, gameList);
        analytics = AnalyticsTracker.getInstance(activity, AccountManager.getInstance(activity));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FragmentActivity activity = getActivity();
        View view = inflater.inflate(R.layout.games_list_fragment, container, false);
        gridView = (AdjustingGridView) view.findViewById(R.id.games_gridview);

        setupGridListeners(activity);

        gridView.setAdapter(adapter);

        // Only an empty list triggers the first page. onDestroyView empties it, so a recreated
        // view starts again from offset 0.
        if (gameList.size() == 0) {
            loadGames(activity);
        }

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        loading = false;
        gameOffset = 0;
        // Clearing the list and zeroing the offset together sends the next request back to the
        // start.
        gameList.clear();
    }

    @Override
    public void onResume() {
        super.onResume();
        FragmentActivity activity = getActivity();
        if (activity != null) {
            // A screen view is tracked only when no player is visible; onPlayerEvent tracks it
            // later, when the player closes or moves to the overlay.
            if (!ActivityUtils.isPlayerVisible(activity)) {
                trackScreen();
            }

            if (activity instanceof LandingActivity) {
                ((LandingActivity) activity).selectNavigationItem(BrowseSection.GAMES);
            }
        }
    }

    static class GameClickListener extends RowClickListener {
        GameClickListener(GamesListFragment fragment) {
            super("games");
        }
    }

    /**
     * Wraps loadGames, with the activity captured when the view was created, as the Runnable that
     * PagingScrollListener runs.
     */
    static class GridScrollListener extends PagingScrollListener {
        GridScrollListener(final GamesListFragment fragment, final Activity activity) {
            super(new Runnable() {
                public void run() { fragment.loadGames(activity); }
            });
        }
    }
}
