/*
 * Hosts the following tabs in a ViewPager with a sliding tab strip and keeps all three pages
 * alive. It sends tracking again for the visible tab when a page is selected, or when the player
 * closes or moves to the overlay. It listens for logout and then sends the user to the splash
 * screen, and onResume takes the same path when no session exists. onResume also highlights the
 * Following entry in the landing drawer.
 */
package tv.twitch.android.fragments.following;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import tv.twitch.android.apps.LandingActivity;
import tv.twitch.android.apps.SplashScreenActivity;
import tv.twitch.android.adapters.navigation.BrowseSection;
import tv.twitch.device.DeviceDetector;
import tv.twitch.device.DeviceType;
import tv.twitch.android.fragments.PlayerEvent;
import tv.twitch.android.fragments.TwitchFragment;
import tv.twitch.android.util.AccountLogoutListener;
import tv.twitch.android.util.AccountManager;
import tv.twitch.android.viewer.R;
import tv.twitch.android.widget.SlidingTabLayout;

public class FollowingViewPagerFragment extends TwitchFragment implements ViewPager.OnPageChangeListener, AccountLogoutListener {
	private SlidingTabLayout tabLayout;
	private FollowingPagerAdapter pagerAdapter;
	private ViewPager viewPager;
    private AccountManager sessionManager;
	/**
	 * Indexed by page position. The slots start null, and every reader here skips null entries.
	 */
	FollowingListFragment[] fragments;

	@Override
	public void onPlayerEvent(PlayerEvent event) {
		// Track the currently visible fragment again once the player is closed or minimized
		if (fragments != null && (event == PlayerEvent.PLAYER_CLOSED || event == PlayerEvent.PLAYER_TO_OVERLAY)) {
			// Only tabs that report themselves visible send an event, so a hidden page does not
			// send.
			for (int i = 0; i < fragments.length; i++) {
				FollowingListFragment fragment = fragments[i];
				if (fragment != null && fragment.isVisibleToUser()) { 
					fragment.sendTrackingEvent();
				}
			}
		}
	}

    @Override
    public void onAccountLogout() {
        Activity activity = getActivity();
        if (activity != null) {
            // Finishing the current activity means pressing back does not return to the following
            // screen after logout.
            activity.startActivity(new Intent(activity, SplashScreenActivity.class));
            activity.finish();
        }
    }

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		fragments = new FollowingListFragment[3];
		sessionManager = AccountManager.getInstance(activity);
        sessionManager.addLogoutListener(this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		DeviceType deviceType = DeviceDetector.getDeviceType(getActivity());
		View view = inflater.inflate(R.layout.viewpager_fragment, container, false);

		viewPager = (ViewPager) view.findViewById(R.id.view_pager);
		pagerAdapter = new FollowingPagerAdapter(this, getChildFragmentManager());
		viewPager.setAdapter(pagerAdapter);

		// Keep three pages at a time
		viewPager.setOffscreenPageLimit(2);

		int tabDividerColor = getResources().getColor(R.color.twitch_purple);
		int tabIndicatorColor = getResources().getColor(R.color.white);

		tabLayout = (SlidingTabLayout) view.findViewById(R.id.sliding_tabs);

		tabLayout.setDefaultTitleColor(getResources().getColorStateList(R.color.tab_text));
		tabLayout.setDividerColors(tabDividerColor);
		tabLayout.setSelectedIndicatorColors(tabIndicatorColor);
		tabLayout.setShouldDrawAsFixedTabs(true);
		tabLayout.setDrawsBottomSeparator(false);

		// Phones stretch the tabs across the width; tablets align the strip to the start. Other
		// device types keep the defaults.
		if (deviceType == DeviceType.Phone) {
			tabLayout.setShouldFitTabs(true);
		} else if (deviceType == DeviceType.Tablet) {
			tabLayout.setTabStripGravity(Gravity.START);
		}

		tabLayout.setOnPageChangeListener(this);
		tabLayout.setViewPager(viewPager);
		return view;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// The view pager is dropped with the view; a recreated view builds a new one in
		// onCreateView.
		this.viewPager = null;
	}

    @Override
    public void onDetach() {
        // Matches the registration in onAttach, so logout callbacks stop after detach.
        sessionManager.removeLogoutListener(this);
        super.onDetach();
    }

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
		// Does nothing until the slot for that position is filled; the section is set before
		// tracking runs.
		if (fragments != null && fragments[position] != null) {
			pagerAdapter.setSection(PagerSections.sectionAt(position));
			fragments[position].sendTrackingEvent();
		}
	}

	@Override
	public void onResume() {
		super.onResume();

        // Covers a logout that happened while this screen was not listening, for example while it
        // was paused.
        if (!sessionManager.isLoggedIn()) {
            onAccountLogout();
        }

		FragmentActivity activity = getActivity();
		if (activity != null && activity instanceof LandingActivity) {
			((LandingActivity) activity).selectNavigationItem(BrowseSection.FOLLOWING);
		}
	}
}
