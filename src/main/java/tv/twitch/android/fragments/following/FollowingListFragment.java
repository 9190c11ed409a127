/*
 * Base for the following tabs. onAttach fetches the session, analytics and listener-registry
 * singletons and resets visibleToUser to false. Subclasses update that flag through
 * setVisibleToUser and implement sendTrackingEvent, which the pager calls for the visible tab.
 */
package tv.twitch.android.fragments.following;

import android.app.Activity;

import tv.twitch.android.fragments.TwitchFragment;
import tv.twitch.android.util.AccountManager;
import tv.twitch.android.util.AnalyticsTracker;
import tv.twitch.android.util.ListenerRegistry;

public abstract class FollowingListFragment extends TwitchFragment {
    protected ListenerRegistry sortManager;
    protected AccountManager sessionManager;
    protected AnalyticsTracker analytics;
    protected boolean visibleToUser;

    public void setVisibleToUser(boolean isVisible) {
        this.visibleToUser = isVisible;
    }

    public boolean isVisibleToUser() {
        return this.visibleToUser;
    }

    public abstract void sendTrackingEvent();

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        sessionManager = AccountManager.getInstance(activity);
        analytics = AnalyticsTracker.getInstance(activity, sessionManager);
        // Starts hidden; subclasses load only once this is true, unless their own onAttach sets
        // it.
        this.visibleToUser = false;
        sortManager = ListenerRegistry.getInstance(activity);
    }
}
