/*
 * Shows two grids side by side on one page: live followed games and live followed channels. Each
 * grid loads 25 items at a time through ChannelLoader, with this fragment as the listener. Loading
 * starts from onResume or setVisibleToUser, and the "more" buttons fetch further pages using the
 * running counts as offsets. Each loader reply appends items, updates the empty-state panels and
 * sets a loaded flag for its type. Once both flags are set and the fragment is visible, an
 * analytics event is sent. onAttach builds the collections and adapters, and onDestroyView resets
 * the counters and items so that a recreated view loads again from the start.
 */
package tv.twitch.android.fragments.following;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.util.List;

import tv.twitch.android.Models.GameModel;
import tv.twitch.android.Models.StreamModel;
import tv.twitch.android.apps.LandingActivity;
import tv.twitch.android.adapters.ChannelItem;
import tv.twitch.android.adapters.GameItem;
import tv.twitch.android.adapters.GridAdapter;
import tv.twitch.android.adapters.items.ItemCollection;
import tv.twitch.android.api.ApiError;
import tv.twitch.android.api.ChannelLoader;
import tv.twitch.android.api.GamesListener;
import tv.twitch.android.api.LiveChannelsListener;
import tv.twitch.android.util.ActivityUtils;
import tv.twitch.android.util.ListenerRegistry;
import tv.twitch.android.util.StateChangeListener;
import tv.twitch.android.viewer.R;
import tv.twitch.android.widget.AdjustingGridView;
import tv.twitch.android.adapters.core.RowClickListener;

public class FollowingActivityFragment extends FollowingListFragment implements GamesListener, LiveChannelsListener, StateChangeListener {
	private AdjustingGridView liveGamesGrid;
	private AdjustingGridView liveChannelsGrid;
    Button moreChannelsButton;
    Button moreGamesButton;
	GridAdapter gamesAdapter;
	GridAdapter channelsAdapter;
    private LinearLayout noLiveGamesLayout;
    private LinearLayout noLiveChannelsLayout;
    // Shown when there are neither live followed games nor live followed channels
    private FrameLayout noLiveLayout;
	/**
	 * Number of channel items appended so far, used as the offset of the next channel page
	 * request; gameCount plays the same role for games.
	 */
	private int channelCount;
	private int gameCount;
	/**
	 * Marks a request of that type as in flight. It blocks overlapping requests, and a reply that
	 * arrives while it is false is ignored.
	 */
	private boolean loadingGames;
	private boolean loadingChannels;
	ItemCollection channelItems;
	ItemCollection gameItems;
	/**
	 * Set after the first successful page of that type. It stops further automatic requests from
	 * onResume and setVisibleToUser, and it gates tracking.
	 */
	private boolean channelsLoaded;
	private boolean gamesLoaded;
	/**
	 * True from onAttach until the first tracking event reads the "content" and "medium"
	 * arguments; every later event passes null for both.
	 */
	private boolean awaitingArguments;

	private void setupListeners(final Activity activity) {
		liveGamesGrid.setOnItemClickListener(new GameItemClickListener(this));
		liveChannelsGrid.setOnItemClickListener(new ChannelItemClickListener(this));
        moreChannelsButton.setOnClickListener(new MoreChannelsClickListener(this, activity));
        moreGamesButton.setOnClickListener(new MoreGamesClickListener(this, activity));
    }

    /**
     * Sends at most one games request at a time, asking for 25 items starting at gameCount; the
     * reply arrives in onGamesLoaded or onGamesError.
     */
    private void requestGames(final Activity activity) {
        if (!loadingGames) {
            loadingGames = true;

            ChannelLoader channelLoader = ChannelLoader.getInstance(activity);
            channelLoader.requestFollowedGames(sessionManager.getUsername(), true, gameCount, 25, this);
        }
    }

    private void requestChannels(final Activity activity) {
        if (!loadingChannels) {
            loadingChannels = true;

            ChannelLoader channelLoader = ChannelLoader.getInstance(activity);
            channelLoader.requestLiveFollowedChannels(sessionManager, channelCount, 25, this);
        }
    }

	/**
	 * Runs from onDestroyView. Because both loaded flags go false, the next onResume or
	 * setVisibleToUser requests both lists again from offset 0, and any reply still in flight is
	 * dropped.
	 */
	private void resetState() {
		channelItems.clear();
		gameItems.clear();
		gamesLoaded = channelsLoaded = false;
		loadingGames = loadingChannels = false;
		channelCount = gameCount = 0;
	}

	/**
	 * The adapters were created in onAttach, so this needs the fragment to be attached and its
	 * view inflated.
	 */
	@Override
	protected void initViews() {
		final Activity activity = getActivity();
		liveGamesGrid = (AdjustingGridView) getView().findViewById(R.id.live_games_grid);
		liveChannelsGrid = (AdjustingGridView) getView().findViewById(
				R.id.live_channels_grid);
		liveGamesGrid.setAdapter(gamesAdapter);
		liveChannelsGrid.setAdapter(channelsAdapter);
        moreChannelsButton = (Button) getView().findViewById(R.id.more_live_channels_button);
        moreGamesButton = (Button) getView().findViewById(R.id.more_live_games_button);
        noLiveChannelsLayout = (LinearLayout) getView().findViewById(R.id.no_live_followed_channels);
        noLiveGamesLayout = (LinearLayout) getView().findViewById(R.id.no_live_followed_games);
        noLiveLayout = (FrameLayout) getView().findViewById(R.id.no_live_followed);

		setupListeners(activity);
	}

	@Override
	public void onLiveChannelsLoaded(List<StreamModel> streams, int total) {
		FragmentActivity activity = getActivity();
        // Drops replies that arrive after detachment, or after resetState has cleared
        // loadingChannels, so stale pages are not appended.
        if (activity == null || !loadingChannels) {
            return;
        }

		// The drawer's following count is set from the total count of live channels.
		if (activity instanceof LandingActivity) {
			((LandingActivity) activity).setFollowingCount(total);
		}

		ChannelItem newItem;
		for (StreamModel stream : streams) {
			newItem = new ChannelItem(activity, stream,
					ListenerRegistry.getInstance(activity), "following");
			channelItems.addItem(newItem, stream.getChannel().getName());
			channelCount++;
		}


		// A total of 0 shows the channel panel, and the combined panel appears only if the games
		// panel is already showing. Whichever of the two empty replies arrives second therefore
		// reveals it; any non-zero total hides both.
		if (total == 0) {
			noLiveChannelsLayout.setVisibility(View.VISIBLE);

			if (noLiveGamesLayout.getVisibility() == View.VISIBLE) {
				noLiveLayout.setVisibility(View.VISIBLE);
			}
		} else {
			noLiveChannelsLayout.setVisibility(View.GONE);
			noLiveLayout.setVisibility(View.GONE);
		}

		// For example, with a total of 60, the first page leaves channelCount at 25, which is less
		// than 60, so the button appears. This method only ever shows the button and never hides
		// it.
		if (channelCount < total) {
			moreChannelsButton.setVisibility(View.VISIBLE);
		}

        // Tracking is attempted only for the first page. Later pages loaded through the more
        // button do not send another event.
        if (!channelsLoaded) {
            channelsLoaded = true;
            sendTrackingEvent();
        }

		// Cleared only after the items are added, so the next page request and the stale-reply
		// check in this method stay consistent.
		loadingChannels = false;
		channelsAdapter.notifyDataSetChanged();
	}

	@Override
	public void onGamesError(ApiError error) {
        // Cleared before the activity check, so that a later retry is not blocked even if the
        // fragment has detached.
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
	public void onStateChanged(boolean removed) {
		channelsAdapter.notifyDataSetChanged();
	}

	@Override
	public void onGamesLoaded(List<GameModel> games, int total) {
		FragmentActivity activity = getActivity();
        if (activity == null || !loadingGames) {
            return;
        }

		GameItem newItem;
		for (GameModel game : games) {
			newItem = new GameItem(activity, game);
			gameItems.addItem(newItem, game.getName());
			gameCount++;
		}


        if (total == 0) {
            noLiveGamesLayout.setVisibility(View.VISIBLE);

            if (noLiveChannelsLayout.getVisibility() == View.VISIBLE) {
                noLiveLayout.setVisibility(View.VISIBLE);
            }
        } else {
            noLiveGamesLayout.setVisibility(View.GONE);
            noLiveLayout.setVisibility(View.GONE);
        }

		if (gameCount < total) {
			moreGamesButton.setVisibility(View.VISIBLE);
		}

        if (!gamesLoaded) {
            gamesLoaded = true;
            sendTrackingEvent();
        }

		loadingGames = false;
		gamesAdapter.notifyDataSetChanged();
	}

	@Override
	public void setVisibleToUser(boolean isVisibleToUser) {
		super.setVisibleToUser(isVisibleToUser);
		Activity activity = getActivity();
		if (activity != null) {
			// Requests only the types not yet loaded, and each request method also refuses to
			// start while one is in flight.
			if (isVisibleToUser && !gamesLoaded) {
                requestGames(activity);
			}
			if (isVisibleToUser && !channelsLoaded) {
                requestChannels(activity);
			}
		}
	}

	@Override
	public void sendTrackingEvent() {
		String content = null;
		String medium = null;
		// Sends only when the fragment is visible and both lists are loaded. This method is called
		// after each first page and on resume, so if games arrive first nothing is sent, and the
		// channels reply then sends the event.
		if (visibleToUser && channelsLoaded && gamesLoaded) {
			if (awaitingArguments) {
				awaitingArguments = false;
				Bundle args = getArguments();
				if (args != null) {
					content = args.getString("content");
					medium = args.getString("medium");
				}
			}
			analytics.trackFollowingActivity(medium, content);
		}
	}

	@Override
	public void onLiveChannelsError(ApiError error) {
        loadingChannels = false;
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }

        Toast toast = Toast.makeText(activity, activity.getString(R.string.network_error), Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		// The base onAttach has just set visibleToUser to false; this fragment sets it back to
		// true further down, so it loads without waiting for setVisibleToUser.
		channelCount = gameCount = 0;
		loadingChannels = loadingGames = false;
		channelItems = new ItemCollection();
		gameItems = new ItemCollection();
		gamesAdapter = new GridAdapter(activity, gameItems);
		channelsAdapter = new GridAdapter(activity, channelItems);
		// Registered here and removed in onDetach, so state changes reach this fragment only while
		// it is attached.
		sortManager.addStateChangeListener(this);
		visibleToUser = true;
		gamesLoaded = channelsLoaded = false;
		awaitingArguments = true;
	}

	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.following_activity_fragment, container, false);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
        resetState();
	}

	@Override
 	public void onDetach() {
 		sortManager.removeStateChangeListener(this);
 		super.onDetach();
 	}

	@Override
	public void onResume() {
		super.onResume();

        // Rebuilds the empty-state panels after resume from the loaded flags and item counts. The
        // combined panel needs both per-type panels to be visible.
        if (channelsLoaded && channelItems.size() == 0) {
            noLiveChannelsLayout.setVisibility(View.VISIBLE);
        }

        if (gamesLoaded && gameItems.size() == 0) {
            noLiveGamesLayout.setVisibility(View.VISIBLE);
        }

        if (noLiveChannelsLayout.getVisibility() == View.VISIBLE
                && noLiveGamesLayout.getVisibility() == View.VISIBLE) {
            noLiveLayout.setVisibility(View.VISIBLE);
        }

		Activity activity = getActivity();

        // Only tracking can be suppressed here; the loading below proceeds either way.
        if (!ActivityUtils.shouldSuppressTracking(activity)) {
            sendTrackingEvent();
        }

        if (!gamesLoaded && visibleToUser) {
            requestGames(activity);
        }
        if (!channelsLoaded && visibleToUser) {
            requestChannels(activity);
        }
	}

    static class GameItemClickListener extends RowClickListener {
        GameItemClickListener(FollowingActivityFragment fragment) {
            super("following");
        }
    }

    static class ChannelItemClickListener extends RowClickListener {
        ChannelItemClickListener(FollowingActivityFragment fragment) {
            super("following");
        }
    }

    /** Loads the next page of 25 live followed channels. */
    static class MoreChannelsClickListener implements View.OnClickListener {
        private final FollowingActivityFragment fragment;
        private final Activity activity;

        MoreChannelsClickListener(FollowingActivityFragment fragment, Activity activity) {
            this.fragment = fragment;
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            // Goes through requestChannels, so a click while a page is loading is ignored, and the
            // next page starts at the current channelCount.
            fragment.requestChannels(activity);
        }
    }

    /** Loads the next page of 25 live followed games. */
    static class MoreGamesClickListener implements View.OnClickListener {
        private final FollowingActivityFragment fragment;
        private final Activity activity;

        MoreGamesClickListener(FollowingActivityFragment fragment, Activity activity) {
            this.fragment = fragment;
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            fragment.requestGames(activity);
        }
    }
}
