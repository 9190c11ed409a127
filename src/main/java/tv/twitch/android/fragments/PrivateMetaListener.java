package tv.twitch.android.fragments;

import tv.twitch.android.Models.ChannelPrivateMetaModel;
import tv.twitch.android.service.KrakenApi$ChannelPrivateMetaRequestListener;
import tv.twitch.android.service.KrakenApi$ErrorType;

/** The channel's private metadata (ad settings) is kept on the channel; the preroll and cast analytics waited for it. */
class PrivateMetaListener implements KrakenApi$ChannelPrivateMetaRequestListener {
    private final PlayerFragment fragment;

    PrivateMetaListener(PlayerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onSuccess(ChannelPrivateMetaModel channelPrivateMetaModel) {
        if (fragment.channel == null) {
            return;
        }
        fragment.channel.setPrivateMeta(channelPrivateMetaModel);
        fragment.maybeShowPreroll();
        if (fragment.analyticsFailed) {
            fragment.sendAnalytics();
        }
    }

    @Override
    public void onError(KrakenApi$ErrorType error) {
    }
}
