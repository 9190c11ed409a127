/*
 * Searches people in two stages. requestSearch asks ChannelLoader for a page of 25 people, and
 * onPeopleLoaded keeps that page in pendingPeople and asks for their live streams.
 * onPeopleStreamsLoaded then attaches any stream found under each person's name before adding the
 * items to searchResults. pendingPeople is the state shared between the stages and is dropped once
 * a page is listed or the search is reset. Scrolling drives loadMore for later pages, and
 * loadingMore guards against overlapping requests.
 */
package tv.twitch.android.fragments.search;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import tv.twitch.android.Models.PersonModel;
import tv.twitch.android.Models.StreamModel;
import tv.twitch.android.adapters.items.PersonListItem;
import tv.twitch.android.api.ApiError;
import tv.twitch.android.api.ChannelLoader;
import tv.twitch.android.api.PeopleSearchListener;
import tv.twitch.android.api.PeopleStreamListener;
import tv.twitch.android.widget.PagingScrollListener;

public class PeopleSearchFragment extends SearchListFragment implements PeopleSearchListener, PeopleStreamListener {

    private boolean loadingMore = false;
    private List pendingPeople;

    final void loadMore() {
        // For example, with 40 people total and 25 shown, offset becomes 25 and one more page is
        // requested.
        if (!loadingMore && searchResults.size() < totalResults && totalResults > 25) {
            offset += 25;
            loadingMore = true;
            requestSearch();
        }
    }

    @Override
    public void initViews() {
        super.initViews();
        listView.setOnScrollListener(new PeopleScrollListener(this));
    }

    @Override
    public void onPeopleLoaded(List items, int totalPeople, String queryName) {
        // Drops replies after a detach or for an earlier query, as the stream stage does.
        if (getActivity() == null || !queryName.equals(query)) return;
        totalResults = totalPeople;
        pendingPeople = items;
        // An empty page skips the stream lookup and finishes here, so the loading and empty views
        // are settled without waiting for a second reply.
        if (pendingPeople.size() > 0) {
            ChannelLoader.getInstance(getActivity()).loadStreamsForPeople(pendingPeople, this, queryName);
        } else {
            loadingMore = false;
            this.setLoadingVisible(false);
            if (searchResults.size() <= 0)
                this.setEmptyVisible(true);
            hasResults = true;

            if (refreshRequested) {
                trackResults(queryName, searchType);
            }
        }
    }


	@Override
	public void onPeopleStreamsLoaded(Map streams, String queryName) {
		FragmentActivity act = getActivity();
		// A null pendingPeople means the page was already listed or the search was reset, so a
		// late stream reply cannot add the same people twice.
		if (act == null || pendingPeople == null || !queryName.equals(query)) return;
        loadingMore = false;
		hasResults = true;


		for (PersonModel person : (List<PersonModel>) pendingPeople) {
			// People with no entry in the map are still listed, just without a stream set.
			StreamModel stream = (StreamModel) streams.get(person.getName());
			if (stream != null) {
				person.setStream(stream);
			}
			PersonListItem item = new PersonListItem(act, person);
            searchResults.addItem(item, person.getName());
		}
		
		adapter.notifyDataSetChanged();
		
		// Clearing the page here marks it as consumed for the null check above.
		pendingPeople = null;
		this.setLoadingVisible(false);

        if (refreshRequested) {
            trackResults(queryName, searchType);
        }

	}

	@Override
	public void onSearchError(ApiError error) {
		showNetworkError();
		
		if (searchResults.size() <= 0)
			searching = false;
		
		// A failed page of people goes back to its offset. A failed stream lookup lists its page
		// first (onPeopleError), which clears loadingMore.
		if (loadingMore)
			offset -= 25;
        loadingMore = false;
		setLoadingVisible(false);
	}

	@Override
	public void resetSearch(boolean hideLoading) {
		super.resetSearch(hideLoading);
		// Dropping the pending page means a stream reply for the old query cannot be listed.
		pendingPeople = null;
		searchResults.clear();
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onPeopleError(ApiError error) {
		this.onPeopleStreamsLoaded(new HashMap(), query); // still show results even if there was an error getting stream info
		
		onSearchError(error);
	}
	
	@Override
	protected void requestSearch() {
		if (!searching) setLoadingVisible(true);
		setEmptyVisible(false);
		searching = true;
		ChannelLoader.getInstance(getActivity()).searchPeople(query, 25, offset, this);
	}
	
	@Override 
	public void onAttach(Activity act) {
		super.onAttach(act);
		searchType = "people";
	}

    static class PeopleScrollListener extends PagingScrollListener {
        PeopleScrollListener(final PeopleSearchFragment fragment) {
            super(new Runnable() {
                public void run() { fragment.loadMore(); }
            });
        }
    }
}
