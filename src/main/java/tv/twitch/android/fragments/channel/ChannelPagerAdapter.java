/*
 * Pages are VodsFragments built from the host's channel and two filter flags. instantiateItem
 * records each page in host.vodsFragments, and both finishUpdate and setSelectedPage run
 * applySelection, which tells each fragment that has a view whether it is the selected page. The
 * told array stops this from repeating on every update: a fragment is told again only when it is a
 * different instance at its position or when its selection no longer matches.
 */
package tv.twitch.android.fragments.channel;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import tv.twitch.android.viewer.R;

/**
 * A channel's video tabs: activity (highlights and past broadcasts together), highlights, past
 * broadcasts. Each page's VodsFragment goes into the host's vodsFragments slot for its position;
 * the selected page is told so once it is attached, which starts its first load.
 */
public class ChannelPagerAdapter extends FragmentPagerAdapter {

    /**
     * Declaration order is page order, because PageTypeResolver and applySelection both use
     * ordinal as the position.
     */
    public enum PageType {
        ACTIVITY(R.string.channel_activity, true, true),
        HIGHLIGHTS(R.string.channel_highlights, true, false),
        PAST_BROADCASTS(R.string.channel_past_broadcasts, false, true);

        final int titleId;
        final boolean showHighlights;
        final boolean showPastBroadcasts;

        PageType(int titleId, boolean showHighlights, boolean showPastBroadcasts) {
            this.titleId = titleId;
            this.showHighlights = showHighlights;
            this.showPastBroadcasts = showPastBroadcasts;
        }
    }

    private final ChannelViewPagerFragment host;
    /**
     * ACTIVITY counts as selected until setSelectedPage says otherwise.
     */
    private PageType selectedPage = PageType.ACTIVITY;
    /** The fragment instance last told its selection, per position. */
    private final VodsFragment[] told = new VodsFragment[PageType.values().length];

    public ChannelPagerAdapter(ChannelViewPagerFragment host, FragmentManager fm) {
        super(fm);
        this.host = host;
    }

    @Override
    public Fragment getItem(int position) {
        PageType type = PageTypeResolver.fromPosition(position);
        VodsFragment fragment = new VodsFragment();
        Bundle args = new Bundle();
        args.putParcelable("channel", host.channel);
        args.putBoolean("showHighlights", type.showHighlights);
        args.putBoolean("showPastBroadcasts", type.showPastBroadcasts);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // super may return a fragment the manager restored instead of one from getItem, so the
        // host's slot holds the instance actually shown.
        Object fragment = super.instantiateItem(container, position);
        host.vodsFragments[position] = (VodsFragment) fragment;
        return fragment;
    }

    @Override
    public void finishUpdate(ViewGroup container) {
        super.finishUpdate(container);
        // This runs after each pager transaction, when new pages may have gained views, so a page
        // attached after setSelectedPage still learns its selection.
        applySelection();
    }

    @Override
    public int getCount() {
        return PageType.values().length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return host.getString(PageTypeResolver.fromPosition(position).titleId);
    }

    public void setSelectedPage(PageType page) {
        selectedPage = page;
        applySelection();
    }

    private void applySelection() {
        VodsFragment[] fragments = host.vodsFragments;
        if (fragments == null) {
            return;
        }
        for (int i = 0; i < fragments.length; i++) {
            VodsFragment fragment = fragments[i];
            // Fragments without a view are skipped here and are reached on a later finishUpdate.
            if (fragment != null && fragment.getView() != null) {
                boolean selected = i == selectedPage.ordinal();
                // For example, after a restore position 1 holds a new instance; told[1] differs,
                // so that instance is told false even when isSelected already returns false.
                if (told[i] != fragment || fragment.isSelected() != selected) {
                    told[i] = fragment;
                    fragment.setSelected(selected);
                }
            }
        }
    }
}
