/*
 * Declaration order is pager order: sectionAt and FollowingPagerAdapter's slots both index by
 * ordinal.
 */
package tv.twitch.android.fragments.following;

import tv.twitch.android.viewer.R;

/**
 * The following screen's tabs in pager order.
 */
public enum PagerSections {
    ACTIVITY(R.string.following_live),
    CHANNELS(R.string.channels),
    GAMES(R.string.games);

    final int titleId;

    PagerSections(int titleId) {
        this.titleId = titleId;
    }

    public static PagerSections sectionAt(int position) {
        // There is no bounds check, so a position past GAMES throws.
        return values()[position];
    }

    FollowingListFragment createFragment() {
        switch (this) {
            case CHANNELS:
                return new FollowingChannelsFragment();
            case GAMES:
                return new FollowingGamesFragment();
            // ACTIVITY reaches this default branch and gets the activity list.
            default:
                return new FollowingActivityFragment();
        }
    }
}
