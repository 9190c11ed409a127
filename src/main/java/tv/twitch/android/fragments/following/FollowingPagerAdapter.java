/*
 * getItem builds each page from PagerSections, and instantiateItem stores whatever instance the
 * manager returns in host.fragments. Both finishUpdate and setSection run applyVisibility, which
 * marks only the current section's position as visible, on fragments that already have views.
 */
package tv.twitch.android.fragments.following;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

/**
 * The three following tabs. Each page's fragment goes into the host's fragments slot for its
 * position, and only the section shown is marked visible to the user (which starts its loading).
 */
public class FollowingPagerAdapter extends FragmentPagerAdapter {
    private final FollowingViewPagerFragment host;
    /**
     * ACTIVITY is the shown section until setSection changes it.
     */
    private PagerSections section = PagerSections.ACTIVITY;

    public FollowingPagerAdapter(FollowingViewPagerFragment host, FragmentManager fm) {
        super(fm);
        this.host = host;
    }

    @Override
    public Fragment getItem(int position) {
        return PagerSections.sectionAt(position).createFragment();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Object fragment = super.instantiateItem(container, position);
        host.fragments[position] = (FollowingListFragment) fragment;
        return fragment;
    }

    @Override
    public void finishUpdate(ViewGroup container) {
        super.finishUpdate(container);
        // This runs after each pager transaction, so pages whose views were just created receive
        // the current visibility.
        applyVisibility();
    }

    @Override
    public int getCount() {
        return PagerSections.values().length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return host.getString(PagerSections.sectionAt(position).titleId);
    }

    public void setSection(PagerSections section) {
        this.section = section;
        applyVisibility();
    }

    private void applyVisibility() {
        FollowingListFragment[] fragments = host.fragments;
        // With no array there are no slots to update, so the call does nothing.
        if (fragments == null) {
            return;
        }
        for (int i = 0; i < fragments.length; i++) {
            FollowingListFragment fragment = fragments[i];
            boolean visible = i == section.ordinal();
            // A fragment is told only when its flag differs, so one already reporting the right
            // value is not told again and does not reload.
            if (fragment != null && fragment.getView() != null && fragment.isVisibleToUser() != visible) {
                fragment.setVisibleToUser(visible);
            }
        }
    }
}
