/*
 * Shows one channel's videos in a paging grid: highlights, past broadcasts, or both together, as
 * chosen by two argument flags. Nothing is fetched until the fragment is selected, either by
 * setSelected or, for the combined list, by default in onAttach; requests then go to ChannelLoader
 * ten at a time from the running offset, and onVodsLoaded appends the results and clears the
 * loading flag. Scrolling calls loadMoreIfNeeded for the next page. Page views are sent only once
 * the first page has arrived and the fragment is selected, and onDestroyView wipes the list so a
 * new view starts again from the beginning.
 */
package tv.twitch.android.fragments.channel;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import tv.twitch.android.Models.ChannelModel;
import tv.twitch.android.Models.VodModel;
import tv.twitch.android.adapters.GridAdapter;
import tv.twitch.android.adapters.VodItem;
import tv.twitch.android.adapters.items.ItemCollection;
import tv.twitch.android.api.ApiError;
import tv.twitch.android.api.ChannelLoader;
import tv.twitch.android.api.VodListListener;
import tv.twitch.android.api.VodType;
import tv.twitch.android.fragments.TwitchFragment;
import tv.twitch.android.util.ActivityUtils;
import tv.twitch.android.util.AccountManager;
import tv.twitch.android.util.AnalyticsTracker;
import tv.twitch.android.viewer.R;
import tv.twitch.android.widget.AdjustingGridView;
import tv.twitch.android.adapters.core.RowClickListener;
import tv.twitch.android.widget.PagingScrollListener;

public class VodsFragment extends TwitchFragment implements VodListListener {
    /**
     * True from a request until its reply or error; it blocks overlapping requests and makes
     * onVodsLoaded ignore replies that arrive when none is expected.
     */
    private boolean loading;
    private ItemCollection vodItems;
    /**
     * Staging list for one reply; it is emptied before each request and after each reply.
     */
    private List pendingVods;
    private FrameLayout noResultsView;
    private AdjustingGridView gridView;
    GridAdapter adapter;
    private boolean showHighlights;
    private boolean showPastBroadcasts;
    private boolean selected;
    /**
     * Number of videos appended so far, sent as the start of the next request.
     */
    private int offset;
    /**
     * Server total from the latest reply; it stays 0 until one arrives, which keeps
     * loadMoreIfNeeded from fetching.
     */
    private int totalCount;
    /**
     * Set by the first reply after each view is created; it gates page-view tracking and the
     * initial fetch.
     */
    private boolean initialLoadDone;
    private ChannelModel channel;
    private AnalyticsTracker analyticsTracker;
    /**
     * Only the first combined-list page view carries the medium and content arguments; later ones
     * send null for both.
     */
    private boolean firstRequest = true;

    private void setupListeners(Activity activity) {
        gridView.setOnItemClickListener(new VodItemClickListener(this));
        gridView.setOnScrollListener(new VodScrollListener(this, activity));
    }

    private void fetchVods(Activity activity) {
        pendingVods.clear();
        loading = true;
        VodType type;
        // Flag pair to request type: both set gives ALL, only past broadcasts gives
        // PAST_BROADCASTS, and every other case, including neither flag, gives HIGHLIGHTS.
        if (showHighlights && showPastBroadcasts) {
            type = VodType.ALL;
        } else if (showPastBroadcasts) {
            type = VodType.PAST_BROADCASTS;
        } else {
            type = VodType.HIGHLIGHTS;
        }
        // Page size is 10 and offset starts the page; for example, after 20 videos the next
        // request asks for items 20 to 29.
        ChannelLoader.getInstance(activity).fetchVods(channel.getName(), type, 10, offset, this);
    }

    final void loadMoreIfNeeded(Activity activity) {
        // Stops while a request is pending or once everything counted by the server is shown; for
        // example, 25 total with 20 shown still fetches, but 25 shown does not.
        if (loading || vodItems.size() >= totalCount) {
            return;
        }
        // With 10 or fewer in total, the first page already held everything, so no second request
        // is made.
        if (totalCount > 10) {
            fetchVods(activity);
        }
    }

    @Override
    public void onVodsLoaded(List vods, int totalCount) {
        FragmentActivity activity = getActivity();
        // A reply after detach, or after onDestroyView reset loading, is dropped.
        if (activity == null || !loading) {
            return;
        }
        this.totalCount = totalCount;
        pendingVods.addAll(vods);
        Iterator iterator  = pendingVods.iterator();
        while (iterator.hasNext()) {
            VodModel vod = (VodModel) iterator.next();
            // Type labels are shown on items only in the combined list.
            boolean showType = showHighlights && showPastBroadcasts;
            VodItem item = new VodItem(activity, vod, channel, showType);
            vodItems.addItem(item, vod.getVodId());
            // offset advances for each appended video, so the next request continues after the
            // last one.
            ++offset;
        }
        adapter.notifyDataSetChanged();
        pendingVods.clear();
        // The empty view is only shown here, never hidden; onResume sets it either way.
        if (vodItems.size() == 0) {
            noResultsView.setVisibility(View.VISIBLE);
        }
        // Page-view tracking waits until the first page arrives, so trackPageView is replayed
        // here once.
        if (!initialLoadDone) {
            initialLoadDone = true;
            trackPageView();
        }
        // Cleared last; onError clears it too, so a failed page is asked for again.
        loading = false;
    }

    @Override
    public void onError(ApiError error) {
        loading = false;
        Activity activity = getActivity();
        if (activity != null) {
            Toast toast = Toast.makeText(activity, activity.getString(R.string.network_error), Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        }
    }

    public void setSelected(boolean selected) {
        FragmentActivity activity = getActivity();
        this.selected = selected;
        // Selecting triggers the first fetch only if no page has loaded for the current view;
        // deselecting just clears the flag.
        if (activity != null && selected && !initialLoadDone) {
            fetchVods(activity);
        }
    }

    public boolean isSelected() {
        return selected;
    }

    public void trackPageView() {
        if (!selected || !initialLoadDone) {
            return;
        }
        if (showPastBroadcasts && showHighlights) {
            String referrer = null, content = null;
            if (firstRequest) {
                firstRequest = false;
                Bundle args = getArguments();
                if (args != null) {
                    referrer = args.getString("medium");
                    content = args.getString("content");
                }
            }
            analyticsTracker.trackChannelActivityPageView(referrer, content);
        } else if (showPastBroadcasts) {
            // Page count is the ceiling of loaded videos over 10: 25 videos report 3 pages, 10
            // report 1.
            analyticsTracker.trackPastBroadcastsPageView(null, null, (int)Math.ceil(vodItems.size() / 10.0));
        } else {
            analyticsTracker.trackHighlightsPageView(null, null, (int)Math.ceil(vodItems.size() / 10.0));
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        analyticsTracker = AnalyticsTracker.getInstance(activity, AccountManager.getInstance(activity));
        offset = 0;
        totalCount = 0;
        loading = false;
        selected = false;
        vodItems = new ItemCollection();
        adapter = new GridAdapter(activity, vodItems);
        pendingVods = new ArrayList();
        Bundle args = getArguments();
        channel = args.getParcelable("channel");
        showHighlights = args.getBoolean("showHighlights", false);
        showPastBroadcasts = args.getBoolean("showPastBroadcasts", false);
        // The combined list starts selected, so its first fetch runs from onResume without a
        // setSelected call.
        if (showHighlights && showPastBroadcasts) {
            selected = true;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Activity activity = getActivity();
        View rootView = inflater.inflate(R.layout.vod_list_fragment, container, false);
        noResultsView = (FrameLayout)rootView.findViewById(R.id.no_results);
        TextView noResultsText = (TextView)noResultsView.findViewById(R.id.no_results_text);
        if (showHighlights && showPastBroadcasts) {
            noResultsText.setText(activity.getString(R.string.channel_no_activity));
        } else if (showHighlights) {
            noResultsText.setText(activity.getString(R.string.channel_no_highlights));
        } else {
            noResultsText.setText(activity.getString(R.string.channel_no_past_broadcasts));
        }
        gridView = (AdjustingGridView)rootView.findViewById(R.id.vods_gridview);
        gridView.setAdapter(adapter);
        setupListeners(activity);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Reset so a recreated view loads from offset 0; totalCount and selected are kept.
        loading = false;
        pendingVods.clear();
        vodItems.clear();
        offset = 0;
        initialLoadDone = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        FragmentActivity activity = getActivity();
        // No page view while the player fills the screen; trackPageView also returns early until
        // the first page has loaded.
        if (activity != null && !ActivityUtils.isPlayerMaximized(activity)) {
            trackPageView();
        }
        // noResultsView comes from onCreateView, so this needs the view to exist.
        if (initialLoadDone && vodItems.size() == 0) {
            noResultsView.setVisibility(View.VISIBLE);
        } else {
            noResultsView.setVisibility(View.GONE);
        }
        // Covers a fragment selected before its view existed, or one whose view was recreated.
        if (selected && !initialLoadDone) {
            fetchVods(activity);
        }
    }

    static class VodItemClickListener extends RowClickListener {
        VodItemClickListener(VodsFragment fragment) {
            super("channel");
        }
    }

    static class VodScrollListener extends PagingScrollListener {
        VodScrollListener(final VodsFragment fragment, final Activity activity) {
            super(new Runnable() {
                // Each paging trigger goes through loadMoreIfNeeded, which applies the loading and
                // total checks before fetching.
                public void run() { fragment.loadMoreIfNeeded(activity); }
            });
        }
    }
}
