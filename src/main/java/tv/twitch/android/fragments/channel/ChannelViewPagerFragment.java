/*
 * Hosts a channel's pages in a ViewPager with a sliding tab strip and keeps the host activity's
 * profile header in step with it. The channel comes either from the fragment arguments, in which
 * case the tabs are built while the view is created, or from ChannelLoader by name, in which case
 * onChannelLoaded builds them once the reply arrives. The tab strip reports page changes to
 * onPageSelected, which marks the chosen page on the adapter and records a page view for it.
 * onAttach and onDetach bracket the fragment's life with acquireProfile and releaseProfile on the
 * activity.
 */
package tv.twitch.android.fragments.channel;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import tv.twitch.android.Models.ChannelModel;
import tv.twitch.android.apps.LandingActivity;
import tv.twitch.android.api.ApiError;
import tv.twitch.android.api.ChannelListener;
import tv.twitch.android.api.ChannelLoader;
import tv.twitch.android.fragments.PlayerEvent;
import tv.twitch.android.fragments.PlayerMode;
import tv.twitch.android.fragments.TwitchFragment;
import tv.twitch.android.fragments.VideoControllerFragment;
import tv.twitch.android.viewer.R;
import tv.twitch.android.widget.ChannelInfoButtonWidget;
import tv.twitch.android.widget.SlidingTabLayout;
import tv.twitch.device.DeviceDetector;
import tv.twitch.device.DeviceType;

public class ChannelViewPagerFragment extends TwitchFragment implements ViewPager.OnPageChangeListener, ChannelListener {
    private ViewPager viewPager;
    private SlidingTabLayout tabLayout;
    private ChannelPagerAdapter pagerAdapter;
    private MenuItem infoMenuItem;
    /**
     * One slot per page, created empty in onAttach; a null slot makes onPageSelected and
     * onPlayerEvent skip that page.
     */
    VodsFragment[] vodsFragments;
    /**
     * Set from the arguments in onCreateView or from onChannelLoaded; setupTabs and the profile
     * header read it.
     */
    ChannelModel channel;

    /**
     * Does nothing when detached or when the view is gone. It casts the activity to
     * LandingActivity without checking, so the host must be one.
     */
    private void setupTabs(View rootView) {
        FragmentActivity activity = getActivity();
        if (activity != null && rootView != null) {
            DeviceType deviceType = DeviceDetector.getDeviceType(activity);
            ((LandingActivity) activity).showProfile(channel, true, false, true);
            // The adapter gets this fragment for the channel, the titles and the vodsFragments slots.
            // It uses the child fragment manager so pages share this fragment's lifecycle.
            pagerAdapter = new ChannelPagerAdapter(this, getChildFragmentManager());
            viewPager.setAdapter(pagerAdapter);
            int accentColor = getResources().getColor(R.color.twitch_purple);
            int selectedTextColor = getResources().getColor(R.color.white);
            tabLayout = (SlidingTabLayout) rootView.findViewById(R.id.sliding_tabs);
            tabLayout.setDefaultTitleColor(getResources().getColorStateList(R.color.tab_text));
            tabLayout.setDividerColors(accentColor);
            tabLayout.setSelectedIndicatorColors(selectedTextColor);
            tabLayout.setShouldDrawAsFixedTabs(false);
            tabLayout.setDrawsBottomSeparator(false);
            tabLayout.setDefaultTabWidth(180);
            // Phones stretch the tabs to fill the strip, tablets align the strip to the start, and
            // any other device type keeps the strip's defaults.
            if (deviceType == DeviceType.Phone) {
                tabLayout.setShouldFitTabs(true);
            } else if (deviceType == DeviceType.Tablet) {
                tabLayout.setTabStripGravity(Gravity.START);
            }
            tabLayout.setOnPageChangeListener(this);
            tabLayout.setViewPager(viewPager);
        }
    }

    @Override
    public void onChannelLoaded(ChannelModel channel) {
        this.channel = channel;
        // getView may be null if the view is already gone, and setupTabs then does nothing.
        setupTabs(getView());
    }

    /**
     * Load failures are ignored, so the pager stays without an adapter and no tabs are built.
     */
    @Override
    public void onError(ApiError error) {
    }

    @Override
    public void onPlayerEvent(PlayerEvent event) {
        // Only closing the player or shrinking it to overlay brings the channel view back to the
        // front. In those cases the profile header is reshown and the selected tab tracks its page
        // view again.
        if (vodsFragments != null && (event == PlayerEvent.PLAYER_CLOSED || event == PlayerEvent.PLAYER_TO_OVERLAY)) {
            FragmentActivity activity = getActivity();
            if (activity instanceof LandingActivity && channel != null) {
                ((LandingActivity)activity).showProfile(channel, true, false, true);
            }
            for (int i = 0; i < vodsFragments.length; i++) {
                VodsFragment fragment = vodsFragments[i];
                if (fragment != null && fragment.isSelected()) {
                    fragment.trackPageView();
                }
            }
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Unchecked cast: attaching to any other activity throws ClassCastException.
        LandingActivity landingActivity = (LandingActivity)activity;
        // Paired with releaseProfile in onDetach.
        landingActivity.acquireProfile();
        // Three slots, one per tab, reset each time the fragment attaches.
        vodsFragments = new VodsFragment[3];
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        FragmentActivity activity = getActivity();
        if (activity instanceof LandingActivity) {
            LandingActivity landingActivity = (LandingActivity)activity;
            VideoControllerFragment controller = landingActivity.getVideoController();
            // While a player is shown and not shrunk to overlay, the info item is left as the menu
            // defines it.
            if (controller != null && controller.getPlayerMode() != PlayerMode.OVERLAY) {
                return;
            }
        }
        // The result is used without a null check, so the menu must contain action_info.
        infoMenuItem = menu.findItem(R.id.action_info);
        if (infoMenuItem.getActionView() instanceof ChannelInfoButtonWidget) {
            infoMenuItem.setVisible(true);
            ((ChannelInfoButtonWidget)infoMenuItem.getActionView()).setActivity(getActivity());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Activity activity = getActivity();
        View rootView = inflater.inflate(R.layout.viewpager_fragment, container, false);
        viewPager = (ViewPager)rootView.findViewById(R.id.view_pager);
        // A limit of 2 keeps two pages on each side of the current one alive; with three tab
        // slots, every page stays created while switching.
        viewPager.setOffscreenPageLimit(2);
        Bundle args = getArguments();
        // getArguments is used unchecked, so the fragment must be created with arguments; without
        // a channel parcel, the name under channelName is fetched and this fragment gets the
        // reply.
        channel = args.getParcelable("channel");
        if (channel != null) {
            setupTabs(rootView);
        } else {
            ChannelLoader loader = ChannelLoader.getInstance(activity);
            String channelName = args.getString("channelName");
            loader.fetchChannel(channelName, this);
        }
        setHasOptionsMenu(true);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dropped so the old view is not held; a new pager is looked up in the next onCreateView.
        viewPager = null;
    }

    @Override
    public void onDetach() {
        FragmentActivity activity = getActivity();
        // Checked with instanceof here, unlike the cast in onAttach, so a null activity simply
        // skips the release.
        if (activity instanceof LandingActivity) {
            LandingActivity landingActivity = (LandingActivity)activity;
            landingActivity.releaseProfile();
        }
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
        // Pages without a filled slot are neither marked on the adapter nor tracked.
        if (vodsFragments != null && vodsFragments[position] != null) {
            pagerAdapter.setSelectedPage(PageTypeResolver.fromPosition(position));
            vodsFragments[position].trackPageView();
        }
    }
}
