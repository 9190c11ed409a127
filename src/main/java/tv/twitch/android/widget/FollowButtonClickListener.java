package tv.twitch.android.widget;

import android.view.View;

import tv.twitch.Navigation.TwitchNavigation;
import tv.twitch.android.util.AccountManager;
import tv.twitch.android.util.FollowState;
import tv.twitch.tracking.TrackingLocation;

/**
 * A tap on the follow button: logged out it asks for a log in; logged in it follows the button's
 * channel or game when not followed and unfollows it when followed (the account ignores taps
 * while the state is unknown or updating).
 */
class FollowButtonClickListener implements View.OnClickListener {
    private final FollowButtonWidget widget;

    FollowButtonClickListener(FollowButtonWidget widget) {
        this.widget = widget;
    }

    @Override
    public void onClick(View view) {
        AccountManager account = AccountManager.getInstance(widget.getContext());
        if (!account.isLoggedIn()) {
            if (widget.mActivity != null) {
                account.requestLogin(widget.mActivity);
            }
        } else if (widget.mChannel != null) {
            String channel = widget.mChannel.getName();
            TwitchNavigation.Destinations from = widget.location == TrackingLocation.Stream
                    ? TwitchNavigation.Destinations.Stream : TwitchNavigation.Destinations.Profile;
            if (account.getChannelFollowState(channel) == FollowState.FOLLOWED) {
                account.unfollowChannel(channel, from, widget.mChannel.isPartner());
            } else {
                account.followChannel(channel, from, widget.mChannel.isPartner());
            }
        } else if (widget.mGameName != null) {
            if (account.getGameFollowState(widget.mGameName) == FollowState.FOLLOWED) {
                account.unfollowGame(widget.mGameName);
            } else {
                account.followGame(widget.mGameName);
            }
        }
    }
}
