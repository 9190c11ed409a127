/*
 * Lists channel search results page by page. requestSearch asks ChannelLoader for 25 channels at
 * the current offset, and onChannelsLoaded appends them to the shared searchResults and refreshes
 * the adapter. A scroll listener installed in initViews calls loadMore to fetch the next page.
 * loadingMore keeps one page request in flight at a time and tells onSearchError whether to step
 * the offset back.
 */
package tv.twitch.android.fragments.search;

import android.app.Activity;

import java.util.List;

import tv.twitch.android.Models.StreamModel;
import tv.twitch.android.adapters.items.ChannelListItem;
import tv.twitch.android.api.ApiError;
import tv.twitch.android.api.ChannelLoader;
import tv.twitch.android.api.ChannelsSearchListener;
import tv.twitch.android.widget.PagingScrollListener;

public class ChannelsSearchFragment extends SearchListFragment implements ChannelsSearchListener {

    private boolean loadingMore = false;

    /**
     * A page is fetched only when none is pending, results remain beyond those held, and the total
     * spans more than one page. For example, with 60 total and 25 held, offset moves from 0 to 25
     * and the second page is requested.
     */
    final void loadMore(){
        if (!loadingMore && searchResults.size() < totalResults && totalResults > 25) {
            loadingMore = true;
            offset += 25;
            requestSearch();
        }
    }


    @Override
    public void initViews() {
        super.initViews();
        listView.setOnScrollListener(new ChannelsScrollListener(this));
    }

    @Override
	public void onChannelsLoaded(List items, int total, String queryName) {
		// Replies that arrive after detach or for an earlier query are dropped, so a slow answer
		// cannot mix into a newer search.
		if (getActivity() == null || !queryName.equals(query)) return;
		hasResults = true;
        loadingMore = false;
        this.totalResults = total;
		for (StreamModel stream : (List<StreamModel>) items) {
            ChannelListItem item = new ChannelListItem(getActivity(), stream);
            searchResults.addItem(item, stream.getChannel().getName());
		}
		
		if (searchResults.size() <= 0)
			this.setEmptyVisible(true);

		setLoadingVisible(false);
		adapter.notifyDataSetChanged();

        if (refreshRequested) {
            trackResults(queryName, searchType);
        }

	}

	@Override
	public void onSearchError(ApiError error) {
		showNetworkError();
		
		// searching is cleared only when nothing has been shown yet, so a failed later page keeps
		// the current list and its state; its offset goes back, so the page is asked for again.
		if (searchResults.size() <= 0)
			searching = false;
		
		if (loadingMore)
			offset -= 25;
		loadingMore = false;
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
		ChannelLoader.getInstance(getActivity()).searchChannels(query, 25, offset, this);
	}
	
	@Override 
	public void onAttach(Activity act) {
		super.onAttach(act);
		searchType = "channels";
	}

    /**
     * Static holder that forwards the paging callback to the fragment's loadMore through a
     * Runnable.
     */
    static class ChannelsScrollListener extends PagingScrollListener {
        ChannelsScrollListener(final ChannelsSearchFragment fragment) {
            super(new Runnable() {
                public void run() { fragment.loadMore(); }
            });
        }
    }
}
