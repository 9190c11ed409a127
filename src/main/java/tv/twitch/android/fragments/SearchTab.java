/*
 * Each constant carries its tab title and builds its result list; SearchPagerAdapter treats
 * ordinal as page position, so declaration order fixes tab order.
 */
package tv.twitch.android.fragments;

import tv.twitch.android.fragments.search.ChannelsSearchFragment;
import tv.twitch.android.fragments.search.GamesSearchFragment;
import tv.twitch.android.fragments.search.PeopleSearchFragment;
import tv.twitch.android.fragments.search.SearchListFragment;
import tv.twitch.android.viewer.R;

/**
 * The search screen's result tabs in pager order.
 */
public enum SearchTab {
    CHANNELS(R.string.channels),
    GAMES(R.string.games),
    PEOPLE(R.string.search_people);

    final int titleId;

    SearchTab(int titleId) {
        this.titleId = titleId;
    }

    public static SearchTab fromPosition(int position) {
        // There is no range check: a position outside 0..2 throws ArrayIndexOutOfBoundsException.
        return values()[position];
    }

    SearchListFragment createFragment() {
        switch (this) {
            case GAMES:
                return new GamesSearchFragment();
            case PEOPLE:
                return new PeopleSearchFragment();
            // CHANNELS has no case of its own and reaches this default branch, which builds the
            // channels list.
            default:
                return new ChannelsSearchFragment();
        }
    }
}
