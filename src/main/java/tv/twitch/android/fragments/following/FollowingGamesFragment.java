/*
 * Shows one paged grid of the user's followed games, loaded 25 at a time through ChannelLoader
 * with this fragment as the listener. The first page is requested from onResume or
 * setVisibleToUser, and scrolling calls loadMoreIfNeeded to fetch later pages from offset
 * gameCount until the server's total is reached. Each successful page appends items, updates the
 * empty panel and sends a tracking event with the page count.
 */
package tv.twitch.android.fragments.following;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.Toast;

import java.util.List;

import tv.twitch.android.Models.GameModel;
import tv.twitch.android.adapters.GameItem;
import tv.twitch.android.adapters.GridAdapter;
import tv.twitch.android.adapters.items.ItemCollection;
import tv.twitch.android.api.ApiError;
import tv.twitch.android.api.ChannelLoader;
import tv.twitch.android.api.GamesListener;
import tv.twitch.android.viewer.R;
import tv.twitch.android.adapters.core.RowClickListener;
import tv.twitch.android.widget.PagingScrollListener;

public class FollowingGamesFragment extends FollowingListFragment implements GamesListener {
	private GridView gamesGrid;
	GridAdapter gamesAdapter;
	/**
	 * Count of game items appended so far; it is the offset of the next page request.
	 */
	private int gameCount;
	private boolean loadingGames;
	private ItemCollection gameItems;
	private int totalGames;
	private FrameLayout noGamesLayout;
	boolean gamesLoaded;

	private void setupListeners(final Activity activity) {
		gamesGrid.setOnItemClickListener(new GamesItemClickListener(this));
		gamesGrid.setOnScrollListener(new GamesScrollListener(this, activity));
	}

	/**
	 * Requests at most one page at a time, 25 games from gameCount.
	 */
	private void requestGames(Activity activity) {
		if (!loadingGames) {
			loadingGames = true;
            ChannelLoader channelLoader = ChannelLoader.getInstance(activity);
            channelLoader.requestFollowedGames(sessionManager.getUsername(), false, gameCount, 25, this);
		}
	}

	final void loadMoreIfNeeded(Activity activity) {
		// For example, a total of 40 with 25 items loaded fetches one more page and then stops at
		// 40. A total of 25 or fewer never pages.
		if (!loadingGames && gameItems.size() < totalGames && totalGames > 25) {
			requestGames(activity);
		}
	}

	private void resetState() {
		gamesLoaded = false;
		gameItems.clear();
		totalGames = 0;
		loadingGames = false;
		gameCount = 0;
	}

	@Override
	protected void initViews() {
		final Activity activity = getActivity();
		noGamesLayout = (FrameLayout) getView().findViewById(
				R.id.no_followed_games);
		gamesGrid = (GridView) getView().findViewById(R.id.gridview);
		gamesGrid.setAdapter(gamesAdapter);
		setupListeners(activity);
	}

	@Override
	public void onGamesError(ApiError error) {
        loadingGames = false;
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }

        Toast toast = Toast.makeText(activity, activity.getString(R.string.network_error), Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
	}

	@Override
	public void onGamesLoaded(List<GameModel> gameModels, int total) {
		FragmentActivity activity = getActivity();
		// Ignores replies after detachment or after resetState has cleared loadingGames.
		if (activity == null || !loadingGames) {
            return;
        }

		totalGames = total;
		GameItem newItem;
		for (GameModel game : gameModels) {
			newItem = new GameItem(activity, game);
			gameItems.addItem(newItem, game.getName());
			gameCount++;
		}

		// Whether the empty panel shows is decided by the server total, not by the number of items
		// loaded.
		if (totalGames == 0) {
			noGamesLayout.setVisibility(View.VISIBLE);
    	} else {
			noGamesLayout.setVisibility(View.GONE);
    	}

		loadingGames = false;
		gamesAdapter.notifyDataSetChanged();
		gamesLoaded = true;
		// Tracks after every page, so the page count grows as scrolling loads more.
		sendTrackingEvent();
	}

	@Override
	public void setVisibleToUser(boolean isVisibleToUser) {
		super.setVisibleToUser(isVisibleToUser);

		FragmentActivity activity = getActivity();
		if (activity != null && isVisibleToUser && !gamesLoaded) {
			requestGames(activity);
		}
	}

	@Override
	public void sendTrackingEvent() {
		if (visibleToUser && gamesLoaded) {
			// The sort label is fixed, and the page count is the number of items divided by 25,
			// rounded up; 26 items gives 2.
			analytics.trackFollowingGames("alphabetical", null, null, (int) Math.ceil(gameItems.size() / 25.0));
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		gameCount = 0;
		loadingGames = false;
		gameItems = new ItemCollection();
		gamesAdapter = new GridAdapter(activity, gameItems);
		gamesLoaded = false;
	}

	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.following_games_fragment, container, false);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
        resetState();
	}

	@Override
	public void onResume() {
		super.onResume();

        // Shows the empty panel again after resume if the finished load returned no games.
        if (gamesLoaded && gameItems.size() == 0) {
            noGamesLayout.setVisibility(View.VISIBLE);
        }

		sendTrackingEvent();

		if (!gamesLoaded && visibleToUser) {
            requestGames(getActivity());
		}
	}

    static class GamesItemClickListener extends RowClickListener {
        GamesItemClickListener(FollowingGamesFragment fragment) {
            super("following");
        }
    }

    static class GamesScrollListener extends PagingScrollListener {
        GamesScrollListener(final FollowingGamesFragment fragment, final Activity activity) {
            super(new Runnable() {
                public void run() { fragment.loadMoreIfNeeded(activity); }
            });
        }
    }
}
