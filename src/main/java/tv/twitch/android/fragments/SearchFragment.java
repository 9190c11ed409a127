/*
 * Hosts a tabbed search screen that takes its query from the search widget in the activity's
 * action bar. Text changes reach search(), which stores the query, cancels pending work, resets
 * every tab's list and schedules a delayed task. runSearch() hands the stored query to the current
 * tab's fragment, and switching tabs reruns it at once. The widget exists only after
 * onCreateOptionsMenu, so the requested listener and text are kept in pendingListener and
 * pendingQuery and replayed there. The widget is restored on resume and when the player closes or
 * moves to overlay, and collapsed on pause, on view destruction and when the player opens.
 */
package tv.twitch.android.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.SearchView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import tv.twitch.android.apps.LandingActivity;
import tv.twitch.android.adapters.navigation.BrowseSection;
import tv.twitch.android.service.DownloadManager;
import tv.twitch.android.fragments.search.SearchListFragment;
import tv.twitch.android.util.AccountManager;
import tv.twitch.android.util.ActivityUtils;
import tv.twitch.android.util.AnalyticsTracker;
import tv.twitch.android.viewer.R;
import tv.twitch.android.widget.SlidingTabLayout;
import tv.twitch.android.widget.TwitchSearchWidget;
import tv.twitch.device.DeviceDetector;
import tv.twitch.device.DeviceType;

public class SearchFragment extends TwitchFragment implements ViewPager.OnPageChangeListener, SearchView.OnQueryTextListener {

    private ViewPager viewPager;
    private SlidingTabLayout tabLayout;
    /**
     * Null until onCreateView builds it; before then search() only stores the query and cancels
     * work, and runSearch() does nothing.
     */
    private SearchPagerAdapter pagerAdapter;

    /**
     * Tab whose list receives the query in runSearch; reset to CHANNELS on each view creation and
     * updated by onPageSelected.
     */
    private SearchTab currentTab;
    /**
     * Last text passed to search(); kept across recreation through onSaveInstanceState only when
     * it is non-empty.
     */
    private String query;
    /**
     * Bound to the looper of the thread that constructs the fragment, so delayed search tasks run
     * there; search() and onPageSelected remove everything it still holds before acting.
     */
    private Handler handler = new Handler();
    private AnalyticsTracker analytics;

    // Search view state managed in onCreateOptionsMenu
    private MenuItem searchMenuItem;
    /**
     * Listener and text last requested for the widget, replayed by onCreateOptionsMenu once
     * searchMenuItem exists; clearSearch nulls both so a collapsed widget is not reopened by a
     * later menu rebuild.
     */
    private CharSequence pendingQuery;
    private SearchView.OnQueryTextListener pendingListener;

    /**
     * When the menu item is already known, makes it visible, expands the widget and attaches the
     * listener; the listener goes into pendingListener either way, so a call made before the menu
     * exists takes effect in onCreateOptionsMenu.
     */
    private void setQueryListener(SearchView.OnQueryTextListener queryTextListener) {
        if (searchMenuItem != null) {
            View searchActionView = searchMenuItem.getActionView();
            if (searchActionView instanceof TwitchSearchWidget) {
                TwitchSearchWidget searchWidget = (TwitchSearchWidget)searchActionView;

                searchMenuItem.setVisible(true);
                // Expand the search view.
                searchWidget.setIconified(false);
                searchWidget.onActionViewExpanded();

                searchWidget.setOnQueryTextListener(queryTextListener);
            }
        }
        pendingListener = queryTextListener;
    }

    /**
     * The listener is attached before the text is written; the false argument sets the text
     * without submitting it, so onQueryTextSubmit is not triggered from here.
     */
    private void setQueryAndListener(SearchView.OnQueryTextListener queryTextListener, CharSequence queryString) {
        setQueryListener(queryTextListener);

        if (searchMenuItem != null) {
            View searchActionView = searchMenuItem.getActionView();
            if (searchActionView instanceof TwitchSearchWidget) {
                TwitchSearchWidget searchWidget = (TwitchSearchWidget)searchActionView;
                searchWidget.setQuery(queryString, false);
            }
        }

        pendingQuery = queryString;
    }

    /**
     * Debounces typing: every call drops the task posted earlier and cancels the "search" download
     * queue, then resets each tab, passing true only for a null or empty query. A non-empty query
     * schedules SearchDebounceTask 350 ms later, so typing "a" then "ab" 100 ms apart leaves only
     * the task for "ab", due 450 ms after the first key.
     */
    private void search(String query) {
        this.query = query;
        boolean shouldSearch = this.query != null && this.query.length() > 0;
        handler.removeCallbacksAndMessages(null);
        DownloadManager.getInstance(getActivity()).cancelQueue("search");
        if (pagerAdapter != null) {
            for (SearchListFragment fragment : pagerAdapter.getFragments()) {
                if (fragment != null) {
                    fragment.resetSearch(!shouldSearch);
                }
            }
            if (shouldSearch) {
                handler.postDelayed(new SearchDebounceTask(this), 350L);
            }
        }
    }

    /**
     * Acts only under LandingActivity: with no stored query the widget is just expanded and
     * listened to; otherwise the text is put back and search() reruns so the tabs reload it.
     */
    private void restoreSearch() {
        final FragmentActivity activity = getActivity();
        if (activity != null && activity instanceof LandingActivity) {
            if (query == null || query.length() == 0) {
                setQueryListener(this);
            } else {
                setQueryAndListener(this, query);
                search(query);
            }
        }
    }

    /**
     * Pending state is forgotten first so a later onCreateOptionsMenu does not reopen the widget.
     * Detaching the listener before collapsing keeps any text change made while collapsing from
     * reaching search() and overwriting query, which restoreSearch later puts back.
     */
    private void clearSearch() {
        pendingQuery = null;
        pendingListener = null;
        if (searchMenuItem != null) {
            View searchActionView = searchMenuItem.getActionView();
            if (searchActionView instanceof TwitchSearchWidget) {
                TwitchSearchWidget searchWidget = (TwitchSearchWidget)searchActionView;

                // Collapse the view.
                searchWidget.setOnQueryTextListener(null);
                searchWidget.setIconified(true);
                searchWidget.onActionViewCollapsed();
                searchMenuItem.setVisible(false);
            }
        }
    }

    /**
     * Uses the widget's window token; HIDE_NOT_ALWAYS leaves the keyboard up if the user opened it
     * explicitly.
     */
    private void hideKeyboard() {
        Activity activity = getActivity();
        View searchActionView = searchMenuItem.getActionView();
        if (activity != null && searchActionView instanceof TwitchSearchWidget){
            TwitchSearchWidget searchWidget = (TwitchSearchWidget)searchActionView;
            InputMethodManager imm = (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(searchWidget.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Collapses the widget when the player opens and restores it when the player closes or moves
     * to overlay; other events are ignored.
     */
    @Override
    public void onPlayerEvent(PlayerEvent event) {
        if (event == PlayerEvent.PLAYER_CLOSED ||
            event == PlayerEvent.PLAYER_TO_OVERLAY) {
            restoreSearch();
        } else if (event == PlayerEvent.PLAYER_OPENED) {
            clearSearch();
        }
    }

    /**
     * Sends the stored query only to the current tab's fragment, after prepareFragment for that
     * tab; does nothing while the adapter or that fragment is missing.
     */
    public void runSearch() {
        if (pagerAdapter != null) {
            SearchListFragment currentFragment = pagerAdapter.getFragment(currentTab);
            if (currentFragment != null) {
                pagerAdapter.prepareFragment(currentTab);
                currentFragment.setQuery(query);
            }
        }
    }

    /**
     * Restores the query saved by onSaveInstanceState; onResume later puts it back into the widget
     * through restoreSearch.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            query = savedInstanceState.getString("query");
        }
    }

    /**
     * First point where searchMenuItem is known, so a listener and text requested earlier are
     * applied now; pending text is only replayed together with a listener.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        final LandingActivity activity = (LandingActivity)getActivity();
        if (activity == null){
            return;
        }

        searchMenuItem = menu.findItem(R.id.action_search);

        if (pendingListener != null) {
            if (pendingQuery != null) {
                setQueryAndListener(pendingListener, pendingQuery);
            } else {
                setQueryListener(pendingListener);
            }
        }
    }

    /**
     * Builds the tab pager on the child fragment manager, so the tab fragments belong to this
     * fragment, and styles the tab strip; only phones and tablets get device-specific layout
     * settings.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Each new view starts on the channels tab, whatever tab was selected before.
        currentTab = SearchTab.CHANNELS;

        FragmentActivity activity = getActivity();
        DeviceType deviceType = DeviceDetector.getDeviceType(activity);

        View v = inflater.inflate(R.layout.viewpager_fragment, container, false);

        analytics = AnalyticsTracker.getInstance(activity, AccountManager.getInstance(activity));
        // medium and contentType were read from the arguments in TwitchFragment.onAttach and are
        // null when absent.
        if (!ActivityUtils.isTrackingDisabled(activity)) {
            analytics.trackCampaign(null, null, medium, contentType);
        }

        viewPager = (ViewPager) v.findViewById(R.id.view_pager);
        FragmentManager childFragmentManager = getChildFragmentManager();
        pagerAdapter = new SearchPagerAdapter(this, childFragmentManager);
        viewPager.setAdapter(pagerAdapter);

        int sectionBackgroundColor = getResources().getColor(R.color.twitch_purple);
        int sectionHighlightColor = getResources().getColor(R.color.white);

        tabLayout = (SlidingTabLayout) v.findViewById(R.id.sliding_tabs);
        tabLayout.setDividerColors(sectionBackgroundColor);
        tabLayout.setSelectedIndicatorColors(sectionHighlightColor);
        tabLayout.setDefaultTitleColor(getResources().getColorStateList(R.color.tab_text));
        tabLayout.setShouldDrawAsFixedTabs(true);
        tabLayout.setDrawsBottomSeparator(false);

        if (deviceType == DeviceType.Phone) {
            tabLayout.setShouldFitTabs(true);
        }
        else if (deviceType == DeviceType.Tablet) {
            tabLayout.setTabStripGravity(Gravity.START);
        }

        // Set the ViewPager.OnPageChangeListener. This is used so that we can update the current tab field.
        tabLayout.setOnPageChangeListener(this);

        // Now set the tab layout host view
        tabLayout.setViewPager(viewPager);

        // Makes the host call onCreateOptionsMenu, where the search item is looked up and pending
        // widget state applied.
        setHasOptionsMenu(true);
        return v;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The widget lives in the activity's menu and outlasts this view, so it is collapsed and
        // detached here.
        clearSearch();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    /**
     * A newly selected tab gets the query at once and any pending delayed task is dropped;
     * reselecting the current tab does nothing.
     */
    @Override
    public void onPageSelected(int position) {
        SearchTab tab = SearchTab.fromPosition(position);
        if (tab != currentTab) {
            handler.removeCallbacksAndMessages(null);
            currentTab = tab;
            runSearch();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // This fragment stops driving the shared action bar widget as soon as it leaves the
        // foreground.
        clearSearch();
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        search(newText);
        // Returning false lets SearchView apply its default handling too.
        return false;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Submitting runs the same delayed search and then hides the keyboard.
        search(query);
        hideKeyboard();
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();
        FragmentActivity activity = getActivity();
        if (activity != null && activity instanceof LandingActivity) {
            LandingActivity landingActivity = (LandingActivity)activity;
            // Marks search as the selected entry in LandingActivity's navigation on every resume.
            landingActivity.selectNavigationItem(BrowseSection.SEARCH);
            VideoControllerFragment videoController = landingActivity.getVideoController();
            // Search comes back only when there is no player or the player is in overlay mode. Any
            // other mode keeps the widget hidden until onPlayerEvent restores it.
            if (videoController == null || videoController.getPlayerMode() == PlayerMode.OVERLAY) {
                restoreSearch();
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Empty queries are not saved, so a restored fragment reads null and restoreSearch only
        // expands the widget.
        if (query != null && query.length() > 0) {
            outState.putString("query", query);
        }
        super.onSaveInstanceState(outState);
    }
}
