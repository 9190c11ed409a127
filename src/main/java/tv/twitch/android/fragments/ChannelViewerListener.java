package tv.twitch.android.fragments;

import android.app.Activity;

import tv.twitch.android.Models.ChannelViewerModel;
import tv.twitch.android.service.KrakenApi$ChannelViewerRequestListener;
import tv.twitch.android.service.KrakenApi$ErrorType;

/** The viewer's relation to the channel (subscription) arrived; the preroll and cast analytics waited for it. */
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
        if (fragment.getActivity() == activity) {
            fragment.maybeShowPreroll();
            if (fragment.analyticsFailed) {
                fragment.sendAnalytics();
            }
        }
    }

    @Override
    public void onError(KrakenApi$ErrorType error) {
    }
}
