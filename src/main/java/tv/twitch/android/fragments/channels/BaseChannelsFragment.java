/*
 * Base for grids of live streams: it owns the item collection, the grid adapter and the offset,
 * and leaves the actual request to fetchChannels in each subclass. The first fetch runs when the
 * view is created and no items are held; later ones come from the scroll listener, which calls
 * fetchChannels directly, so each subclass checks loading itself. onChannelsLoaded turns each
 * stream into a ChannelItem tied to the shared ListenerRegistry and advances offset, and
 * availability changes reported by that registry just redraw the grid. Registration in onAttach is
 * undone in onDetach.
 */
package tv.twitch.android.fragments.channels;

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

import tv.twitch.android.Models.StreamModel;
import tv.twitch.android.adapters.ChannelItem;
import tv.twitch.android.adapters.GridAdapter;
import tv.twitch.android.adapters.items.ItemCollection;
import tv.twitch.android.api.ApiError;
import tv.twitch.android.api.ChannelListListener;
import tv.twitch.android.fragments.TwitchFragment;
import tv.twitch.android.util.AccountManager;
import tv.twitch.android.util.AnalyticsTracker;
import tv.twitch.android.util.ListenerRegistry;
import tv.twitch.android.util.StateChangeListener;
import tv.twitch.android.viewer.R;
import tv.twitch.android.widget.AdjustingGridView;
import tv.twitch.android.adapters.core.RowClickListener;
import tv.twitch.android.widget.PagingScrollListener;

/**
 * Shared paging grid of live streams. Subclasses supply fetchChannels; loading is cleared through
 * onChannelsLoaded and onError.
 */
public abstract class BaseChannelsFragment extends TwitchFragment implements ChannelListListener, StateChangeListener {
    GridAdapter adapter;
    /**
     * Set by subclasses when they request, and cleared here on a non-empty reply or an error.
     */
    protected boolean loading;
    /**
     * Streams appended so far; subclasses pass it as the start of the next page.
     */
    protected int offset;
    private ItemCollection items;
    private AdjustingGridView gridView;
    protected FrameLayout noResultsView;
    protected AnalyticsTracker analyticsTracker;
    /**
     * Label given to the click listener and to every item; subclasses that change it do so in
     * onAttach, before the view and listeners are built.
     */
    protected String listType = "channels";

    /**
     * Registry obtained per activity; this fragment listens to it between attach and detach and
     * passes it to each item.
     */
    private ListenerRegistry connectionRegistry;

    private void setupListeners(Activity activity) {
        gridView.setOnItemClickListener(new ChannelItemClickListener(this));
        gridView.setOnScrollListener(new ChannelScrollListener(this, activity));
    }

    protected abstract void fetchChannels(Activity activity);

    @Override
    public void onChannelsLoaded(List streams, int totalCount) {
        FragmentActivity activity = getActivity();
        // Replies that arrive after detach, or when no request is pending, are dropped.
        if (activity == null || !loading) {
            return;
        }
        // An empty page leaves loading set and changes nothing else, except that the empty view
        // appears when the grid holds nothing at all.
        if (streams.size() == 0) {
            if (items.size() == 0) {
                noResultsView.setVisibility(View.VISIBLE);
            }
        } else {
            for (StreamModel stream : (List<StreamModel>) streams) {
                ChannelItem item = new ChannelItem(activity, stream, connectionRegistry, listType);
                // Items are keyed by channel name.
                items.addItem(item, stream.getChannel().getName());
                ++offset;
            }
            loading = false;
            adapter.notifyDataSetChanged();
        }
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

    @Override
    public void onStateChanged(boolean isAvailable) {
        // Only a redraw happens; the items themselves are not rebuilt.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        connectionRegistry = ListenerRegistry.getInstance(activity);
        // Added on attach and removed in onDetach, so state changes arrive even while the fragment
        // has no view.
        connectionRegistry.addListener(this);
        offset = 0;
        loading = false;
        items = new ItemCollection();
        adapter = new GridAdapter(activity, items);
        analyticsTracker = AnalyticsTracker.getInstance(activity, AccountManager.getInstance(activity));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FragmentActivity activity = getActivity();
        View rootView = inflater.inflate(R.layout.channels_list_fragment, container, false);
        gridView = (AdjustingGridView)rootView.findViewById(R.id.channels_gridview);
        noResultsView = (FrameLayout)rootView.findViewById(R.id.no_results);
        setupListeners(activity);
        gridView.setAdapter(adapter);
        // The initial fetch runs only when no items are held; onDestroyView empties them, so a
        // recreated view fetches again.
        if (items.size() == 0) {
            fetchChannels(activity);
        }
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        loading = false;
        offset = 0;
        // Emptied with the view, so the next onCreateView fetches from offset 0.
        items.clear();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        connectionRegistry.removeListener(this);
    }

    static class ChannelItemClickListener extends RowClickListener {
        ChannelItemClickListener(BaseChannelsFragment fragment) {
            // listType is read when the view is built, so a subclass value set in onAttach
            // applies.
            super(fragment.listType);
        }
    }

    static class ChannelScrollListener extends PagingScrollListener {
        ChannelScrollListener(final BaseChannelsFragment fragment, final Activity activity) {
            super(new Runnable() {
                // Calls fetchChannels directly; the loading check inside each subclass keeps
                // scrolling from stacking requests.
                public void run() { fragment.fetchChannels(activity); }
            });
        }
    }
}
