package tv.twitch.android.fragments;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import java.util.Arrays;
import java.util.List;

import tv.twitch.android.fragments.search.SearchListFragment;

/**
 * One result list per SearchTab. Each page's fragment is kept by position, also when the fragment
 * manager hands back one it restored.
 */
public class SearchPagerAdapter extends FragmentPagerAdapter {
    private final SearchFragment searchFragment;
    private final SearchListFragment[] fragments = new SearchListFragment[SearchTab.values().length];

    public SearchPagerAdapter(SearchFragment searchFragment, FragmentManager fm) {
        super(fm);
        this.searchFragment = searchFragment;
    }

    @Override
    public Fragment getItem(int position) {
        return SearchTab.fromPosition(position).createFragment();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Object fragment = super.instantiateItem(container, position);
        fragments[position] = (SearchListFragment) fragment;
        return fragment;
    }

    @Override
    public int getCount() {
        return fragments.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return searchFragment.getString(SearchTab.fromPosition(position).titleId);
    }

    /** The tabs' fragments by position; a page not made yet is null. */
    public List<SearchListFragment> getFragments() {
        return Arrays.asList(fragments);
    }

    public SearchListFragment getFragment(SearchTab tab) {
        return fragments[tab.ordinal()];
    }

    /** Only the tab about to search reports its results to analytics once they arrive. */
    public void prepareFragment(SearchTab tab) {
        for (int i = 0; i < fragments.length; i++) {
            if (fragments[i] != null) {
                fragments[i].setRefreshRequested(i == tab.ordinal());
            }
        }
    }
}
