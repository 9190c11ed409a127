/*
 * Lists the live streams of one game, named by the game argument, in the shared grid, and adds a
 * follow action for that game. Requests go through ChannelLoader twenty-five at a time from the
 * base offset, and only while none is pending and a game is set. Page views are recorded on resume
 * unless the player is maximized, and again when the player closes or shrinks to overlay. On
 * resume it may also select the games section in the navigation and, for a signed-in account,
 * refresh the follow state for the game.
 */
package tv.twitch.android.fragments.channels;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import tv.twitch.android.apps.LandingActivity;
import tv.twitch.android.adapters.navigation.BrowseSection;
import tv.twitch.android.api.ChannelLoader;
import tv.twitch.android.fragments.PlayerEvent;
import tv.twitch.android.fragments.PlayerMode;
import tv.twitch.android.fragments.VideoControllerFragment;
import tv.twitch.android.util.AccountManager;
import tv.twitch.android.util.ActivityUtils;
import tv.twitch.android.viewer.R;
import tv.twitch.android.widget.FollowButtonWidget;

public class ChannelsListForGameFragment extends BaseChannelsFragment {
    private String gameName;
    private AccountManager accountManager;
    /**
     * Read from the arguments with a default of true; when false, onResume leaves the navigation
     * selection alone.
     */
    private boolean updateNavDrawer;
    private MenuItem followMenuItem;

    /**
     * Records a page view; it does not fetch.
     */
    private void trackPageView() {
        if (gameName != null) {
            analyticsTracker.trackGameChannelsPageView(gameName, medium, contentType);
        }
    }

    @Override
    protected void fetchChannels(Activity activity) {
        // Without a game name, nothing is requested and the grid stays empty.
        if (!loading && gameName != null) {
            loading = true;
            ChannelLoader loader = ChannelLoader.getInstance(activity);
            // 25 per page; after 50 streams, the next request starts at 50.
            loader.fetchGameStreams(gameName, 25, offset, this);
        }
    }

    @Override
    public void onPlayerEvent(PlayerEvent event) {
        if (event == PlayerEvent.PLAYER_CLOSED || event == PlayerEvent.PLAYER_TO_OVERLAY) {
            trackPageView();
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Overrides the base label before onCreateView hands it to the click listener and the
        // items.
        listType = "game";
        accountManager = AccountManager.getInstance(activity);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        FragmentActivity activity = getActivity();
        if (activity instanceof LandingActivity) {
            LandingActivity landingActivity = (LandingActivity)activity;
            VideoControllerFragment controller = landingActivity.getVideoController();
            // While a player is showing and not in overlay, the follow item is left as the menu
            // defines it.
            if (controller != null && controller.getPlayerMode() != PlayerMode.OVERLAY) {
                return;
            }
        }
        followMenuItem = menu.findItem(R.id.action_follow);
        if (followMenuItem.getActionView() instanceof FollowButtonWidget) {
            followMenuItem.setVisible(true);
            FollowButtonWidget followButtonWidget = (FollowButtonWidget)followMenuItem.getActionView();
            followButtonWidget.setActivity(getActivity());
            // The widget gets the game name, which is null when the argument is absent.
            followButtonWidget.setGame(gameName);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // gameName is read before the base view is built, whose initial fetchChannels needs it.
        Bundle args = getArguments();
        gameName = args.getString("game", null);
        View rootView = super.onCreateView(inflater, container, savedInstanceState);
        updateNavDrawer = args.getBoolean("updateNavDrawer", true);
        TextView noResultsText = (TextView)noResultsView.findViewById(R.id.no_results_text);
        // The game name is filled into the string resource, so the empty message names the game.
        noResultsText.setText(getString(R.string.landing_no_results_for_game, gameName));
        setHasOptionsMenu(true);
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        FragmentActivity activity = getActivity();
        if (activity != null) {
            if (!ActivityUtils.isPlayerMaximized(activity)) {
                trackPageView();
            }
            if (updateNavDrawer && activity instanceof LandingActivity) {
                LandingActivity landingActivity = (LandingActivity)activity;
                landingActivity.selectNavigationItem(BrowseSection.GAMES);
            }
            // Follow state is refreshed on every resume, but only for a signed-in account.
            if (accountManager.isLoggedIn()) {
                accountManager.refreshGameFollow(gameName);
            }
        }
    }
}
