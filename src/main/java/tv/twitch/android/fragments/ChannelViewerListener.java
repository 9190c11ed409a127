/*
 * Stores the fetched viewer model on the player fragment and saves any subscription to the
 * account. If the fragment is still attached to the requesting activity, it then runs the preroll
 * check and retries the analytics.
 */
package tv.twitch.android.fragments;

import android.app.Activity;

import tv.twitch.android.Models.ChannelViewerModel;
import tv.twitch.android.service.KrakenApi$ChannelViewerRequestListener;
import tv.twitch.android.service.KrakenApi$ErrorType;
import tv.twitch.android.util.AccountManager;

/** The viewer's relation to the channel (subscription, kept for the ad rules) arrived; the preroll and cast analytics waited for it. */
class ChannelViewerListener implements KrakenApi$ChannelViewerRequestListener {
    private final PlayerFragment fragment;
    private final Activity activity;

    ChannelViewerListener(PlayerFragment fragment, Activity activity) {
        this.fragment = fragment;
        this.activity = activity;
    }

    @Override
    public void onSuccess(ChannelViewerModel channelViewerModel) {
        fragment.channelViewer = channelViewerModel;
        // Saved only when there is a subscription and a channel to save it under.
        if (channelViewerModel.getChansub() != null && fragment.channel != null) {
            AccountManager.getInstance(activity).storeSubscription(fragment.channel.getName(), channelViewerModel.getChansub(), channelViewerModel.hasAdFreeSubscriptionFlag());
        }
        // A response that arrives after the fragment has left this activity does not trigger the
        // preroll or the analytics.
        if (fragment.getActivity() == activity) {
            fragment.maybeShowPreroll();
            // Analytics are sent again only if the earlier attempt failed.
            if (fragment.analyticsFailed) {
                fragment.sendAnalytics();
            }
        }
    }

    /**
     * Errors are ignored, so channelViewer stays unchanged and this path shows no preroll.
     */
    @Override
    public void onError(KrakenApi$ErrorType error) {
    }
}
