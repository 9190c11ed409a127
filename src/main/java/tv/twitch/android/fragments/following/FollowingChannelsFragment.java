/*
 * Shows one paged grid of all followed channels, in the sort order held by the registry. Each
 * request gets a fresh ChannelsRequest stored in pendingRequest. That wrapper forwards replies
 * only while it is still the pending one, so after a sort change reloadChannels makes replies in
 * the old order be dropped. Scrolling calls loadMoreIfNeeded, which fetches the next 25 items from
 * offset channelCount until the item count reaches the server's total. Every successful page sets
 * channelsLoaded and sends a tracking event that carries the sort order and the page count.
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
import android.widget.Toast;

import java.util.List;

import tv.twitch.android.Models.FollowedChannelModel;
import tv.twitch.android.adapters.FollowedChannelItem;
import tv.twitch.android.adapters.GridAdapter;
import tv.twitch.android.adapters.items.ItemCollection;
import tv.twitch.android.api.ApiError;
import tv.twitch.android.api.ChannelLoader;
import tv.twitch.android.api.ChannelsListener;
import tv.twitch.android.util.SortChangeListener;
import tv.twitch.android.util.SortOrder;
import tv.twitch.android.viewer.R;
import tv.twitch.android.widget.AdjustingGridView;
import tv.twitch.android.adapters.core.RowClickListener;
import tv.twitch.android.widget.PagingScrollListener;

public class FollowingChannelsFragment extends FollowingListFragment implements ChannelsListener, SortChangeListener {
	private AdjustingGridView channelsGrid;
	GridAdapter channelsAdapter;
	/**
	 * Count of items appended so far; it is the offset of the next page request.
	 */
	private int channelCount;
	private FrameLayout noChannelsLayout;
	private boolean loadingChannels;
	private ItemCollection channelItems;
	/**
	 * The total from the latest reply. It stays at 0 until the first reply, so loadMoreIfNeeded
	 * does nothing before then.
	 */
	private int totalChannels;
	private boolean channelsLoaded;
	/** The request whose reply is awaited; replies to earlier requests are dropped. */
	ChannelsRequest pendingRequest;

	private void setupListeners(final Activity activity) {
		channelsGrid.setOnItemClickListener(new ChannelsItemClickListener(this));
		channelsGrid.setOnScrollListener(new ChannelsScrollListener(this, activity));
	}

	/**
	 * Asks for 25 channels starting at channelCount in the current sort order, through a new
	 * wrapper that replaces any earlier pending one.
	 */
	private void requestChannels(Activity activity) {
		if (!loadingChannels) {
			loadingChannels = true;
            ChannelLoader channelLoader = ChannelLoader.getInstance(activity);
            pendingRequest = new ChannelsRequest(this);
            channelLoader.requestFollowedChannels(sessionManager, sessionManager.getUsername(), sortManager.getSortOrder(), channelCount,
                    25, pendingRequest);
		}
	}

    final void loadMoreIfNeeded(Activity activity) {
        // For example, a total of 60 with 25 items loaded requests again, and with 60 items loaded
        // it stops. A total of 25 or fewer never pages, because the first page already holds
        // everything.
        if (!loadingChannels && channelItems.size() < totalChannels && totalChannels > 25) {
            requestChannels(activity);
        }
    }

	/**
	 * Used by onDestroyView and reloadChannels. It leaves pendingRequest alone; the next
	 * requestChannels replaces it.
	 */
	private void resetState() {
		channelsLoaded = false;
		channelItems.clear();
		totalChannels = 0;
		loadingChannels = false;
		channelCount = 0;
	}

	@Override
	protected void initViews() {
		final Activity activity = getActivity();
		noChannelsLayout = (FrameLayout) getView().findViewById(
				R.id.no_followed_channels);

		channelsGrid = (AdjustingGridView) getView().findViewById(R.id.gridview);
		channelsGrid.setAdapter(channelsAdapter);
		setupListeners(activity);
		channelsAdapter.notifyDataSetChanged();
	}

	/*
	 * Adds newly loaded channels to the adapter.
	 */
	@Override
	public void onChannelsLoaded(List<FollowedChannelModel> channelModels, int total) {
		FragmentActivity activity = getActivity();
        // Drops replies that arrive after detachment, or after a reset cleared loadingChannels, so
        // they are not appended.
        if (activity == null || !loadingChannels) {
            return;
        }

		totalChannels = total;
		FollowedChannelItem newItem;
		for (FollowedChannelModel channel : channelModels) {
			newItem = new FollowedChannelItem(activity, channel);
			channelItems.addItem(newItem, channel.getName());
			channelCount++;
		}

		// Whether the empty panel shows is decided by the server total, not by the number of items
		// loaded.
		if (totalChannels == 0) {
			noChannelsLayout.setVisibility(View.VISIBLE);
    	} else {
			noChannelsLayout.setVisibility(View.GONE);
    	}

		loadingChannels = false;
		channelsAdapter.notifyDataSetChanged();
		// Unlike the activity tab, this sets the flag and tracks after every page, including pages
		// loaded by scrolling.
		channelsLoaded = true;
		sendTrackingEvent();
	}

	@Override
	public void onChannelsError(ApiError error) {
        // Cleared before the activity check, so a later scroll or resume can retry even if the
        // fragment has detached.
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
	public void onSortChanged(SortOrder newOrder) {
		reloadChannels();
	}

	@Override
	public void setVisibleToUser(boolean isVisibleToUser) {
		super.setVisibleToUser(isVisibleToUser);
		FragmentActivity activity = getActivity();
		if (activity != null && isVisibleToUser && !channelsLoaded) {
            requestChannels(activity);
		}
	}

	@Override
	public void sendTrackingEvent() {
		if (visibleToUser && channelsLoaded) {
			String sort = (sortManager.getSortOrder() == SortOrder.ALPHABETICALLY) ? "alphabetically" : "top";
			// The page count is worked out from the items loaded. For example, 60 items gives
			// ceil(2.4) = 3.
			analytics.trackFollowingChannels(sort, null, null, (int)Math.ceil(channelItems.size() / 25.0));
		}
	}

	/**
	 * resetState clears loadingChannels first, so the new request is not blocked; it replaces the
	 * pending request, so a reply still pending from the old order is dropped.
	 */
	public void reloadChannels() {
		FragmentActivity activity = getActivity();
		if (activity != null) {
            resetState();
			// noChannelsLayout is null until initViews has run, so this is checked before use.
			if (noChannelsLayout != null) {
				noChannelsLayout.setVisibility(View.GONE);
			}
			requestChannels(activity);
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		channelCount = 0;
		loadingChannels = false;
		channelItems = new ItemCollection();
		channelsAdapter = new GridAdapter(activity, channelItems);
		channelsLoaded = false;
		// Registered here and removed in onDetach; a sort change triggers reloadChannels.
		sortManager.addSortChangeListener(this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.following_channels_fragment, container, false);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		resetState();
	}

	@Override
 	public void onDetach() {
 		sortManager.removeSortChangeListener(this);
 		super.onDetach();
 	}

	@Override
	public void onResume() {
		super.onResume();

        // Shows the empty panel again after resume if a load finished with no items.
        if (channelsLoaded && channelItems.size() == 0) {
            noChannelsLayout.setVisibility(View.VISIBLE);
        }

        sendTrackingEvent();

		if (!channelsLoaded && visibleToUser) {
            requestChannels(getActivity());
		}
	}

    static class ChannelsItemClickListener extends RowClickListener {
        ChannelsItemClickListener(FollowingChannelsFragment fragment) {
            super("following");
        }
    }

    /** Passes on the replies of one request while it is the pending one. */
    static class ChannelsRequest implements ChannelsListener {
        private final FollowingChannelsFragment fragment;

        ChannelsRequest(FollowingChannelsFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onChannelsLoaded(List<FollowedChannelModel> channels, int total) {
            // The identity check makes replies to a replaced request do nothing.
            if (fragment.pendingRequest == this) {
                fragment.onChannelsLoaded(channels, total);
            }
        }

        @Override
        public void onChannelsError(ApiError error) {
            if (fragment.pendingRequest == this) {
                fragment.onChannelsError(error);
            }
        }
    }

    static class ChannelsScrollListener extends PagingScrollListener {
        ChannelsScrollListener(final FollowingChannelsFragment fragment, final Activity activity) {
            super(new Runnable() {
                // Every scroll callback delegates the decision to loadMoreIfNeeded, which also
                // prevents overlapping requests.
                public void run() { fragment.loadMoreIfNeeded(activity); }
            });
        }
    }
}
