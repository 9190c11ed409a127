/*
 * Lists all live streams in the shared grid, twenty-five per request, and marks the channels
 * section in the navigation on resume. Page views are recorded on resume unless the player is
 * maximized, and again when the player closes or shrinks to overlay.
 */
package tv.twitch.android.fragments.channels;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;

import tv.twitch.android.apps.LandingActivity;
import tv.twitch.android.adapters.navigation.BrowseSection;
import tv.twitch.android.api.ChannelLoader;
import tv.twitch.android.fragments.PlayerEvent;
import tv.twitch.android.util.ActivityUtils;

public class ChannelsListFragment extends BaseChannelsFragment {
    private void trackPageView() {
        analyticsTracker.trackChannelsPageView(medium, contentType);
    }

    @Override
    protected void fetchChannels(Activity activity) {
        // Skips the call while a page is pending; the base class clears loading on a non-empty
        // reply or an error.
        if (!loading) {
            loading = true;
            ChannelLoader loader = ChannelLoader.getInstance(activity);
            loader.fetchStreams(25, offset, this);
        }
    }

    @Override
    public void onPlayerEvent(PlayerEvent event) {
        if (event == PlayerEvent.PLAYER_CLOSED || event == PlayerEvent.PLAYER_TO_OVERLAY) {
            trackPageView();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        FragmentActivity activity = getActivity();
        if (activity != null) {
            if (!ActivityUtils.isPlayerMaximized(activity)) {
                trackPageView();
            }
            if (activity instanceof LandingActivity) {
                LandingActivity landingActivity = (LandingActivity)activity;
                landingActivity.selectNavigationItem(BrowseSection.CHANNELS);
            }
        }
    }
}
