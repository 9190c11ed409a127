/*
 * Base for the search result lists. onAttach builds the shared ItemCollection, the GridAdapter
 * over it and the analytics tracker, and initViews wires the inflated list to that adapter.
 * setQuery decides whether to reset, fetch or only report to analytics. Subclasses supply
 * requestSearch and the loader callbacks, and they use searching, offset, totalResults and
 * hasResults to track one query at a time. The base resetSearch clears those counters but leaves
 * clearing the item list to the subclasses.
 */
package tv.twitch.android.fragments.search;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import tv.twitch.android.adapters.GridAdapter;
import tv.twitch.android.adapters.items.ItemCollection;
import tv.twitch.android.fragments.TwitchFragment;
import tv.twitch.android.util.AccountManager;
import tv.twitch.android.util.AnalyticsTracker;
import tv.twitch.android.viewer.R;
import tv.twitch.android.adapters.core.RowClickListener;

public class SearchListFragment extends TwitchFragment {

	protected ProgressBar progressBar;
	protected LinearLayout emptyView;
	protected ListView listView;
	protected GridAdapter adapter;
	protected ItemCollection searchResults;
	/**
	 * True from the first request of a query until resetSearch, or until a failure while nothing
	 * is shown; setQuery uses it to avoid fetching twice.
	 */
	protected boolean searching;
	/**
	 * Start index of the page being requested, advanced in steps of 25 by the paged subclasses.
	 */
	protected int offset;
	protected int totalResults;
	protected String query;
	protected boolean hasResults = false;
    protected AnalyticsTracker analytics;
    protected boolean refreshRequested = false;
    /**
     * Set by each subclass in onAttach. It is passed to trackResults together with the query.
     */
    protected String searchType = "";

	
	@Override
	protected void initViews(){
		progressBar = (ProgressBar) getView().findViewById(R.id.progress_indicator);
		emptyView = (LinearLayout) getView().findViewById(R.id.no_search_results_item);
		listView = (ListView) getView().findViewById(R.id.search_list);
		// Needs the adapter built in onAttach and the view inflated in onCreateView.
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new SearchItemClickListener(this));

		setEmptyVisible(false);
	} 
	
    public void setQuery(String searchQuery) {
    	// Null or empty queries are ignored, and the current results stay in place.
    	if (searchQuery == null || searchQuery.length() <= 0) return;
    	
    	// Switching to a different query clears the counters and the searching flag, so the
    	// request below goes out for the new text.
    	if (this.query != null && !this.query.equals(searchQuery)) {
    		resetSearch(false);
    	}
    	
    	query = searchQuery;
    	// Starts a fetch only when none has been made yet. When results already exist, only
    	// trackResults is called.
    	if (!searching) {
    		hasResults = false;
    		requestSearch();
    	} else if (hasResults) {
            trackResults(query, searchType);
        }
    }

    /**
     * Passes the query and search type to analytics.track.
     */
    public void trackResults(String queryName, String type) {
        analytics.track(queryName, type, null, null);
    }
    
    public void resetSearch(boolean hideLoading) {
    	query = null;
    	totalResults = 0;
    	offset = 0;
    	searching = false;
    	if (hideLoading) {
    		this.setLoadingVisible(false);
    	}
    }
    
    /**
     * Does nothing until initViews has found the progress bar; setEmptyVisible behaves the same
     * way for the empty view.
     */
    protected void setLoadingVisible(boolean visible) {
    	if (progressBar != null) {
			progressBar.setVisibility(visible ? View.VISIBLE : View.GONE);
    	}
    } 
    
    /**
     * Empty here; each subclass overrides it to call its own loader.
     */
    protected void requestSearch() { }

	protected void setEmptyVisible(boolean visible) {
		if (emptyView != null) {
			emptyView.setVisibility(visible ? View.VISIBLE : View.GONE);
		}
	}

	protected void showNetworkError() {
		Activity act = getActivity();
		if (act != null) {
			Toast toast = Toast.makeText(getActivity(), act.getString(R.string.network_error), Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
		}
	}


    public void setRefreshRequested(boolean requested) {
        refreshRequested = requested;
    }

    @Override
    public void onAttach(Activity act) {
        super.onAttach(act);
        searchResults = new ItemCollection();
        adapter = new GridAdapter(act, searchResults);
        analytics = AnalyticsTracker.getInstance(act, AccountManager.getInstance(act));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.search_item_list_fragment, container, false);
    }

    static class SearchItemClickListener extends RowClickListener {
        SearchItemClickListener(SearchListFragment fragment) {
            super("search");
        }
    }
}
