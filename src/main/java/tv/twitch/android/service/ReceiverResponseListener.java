package tv.twitch.android.service;

import com.android.volley.Response;

import java.util.List;

import tv.twitch.android.service.receivers.VideoAdsReceiver;

/**
 * A VAST answer: parsed into ads for the listener; a body no parser can read is an error.
 */
class ReceiverResponseListener implements Response.Listener<String> {
    private final VideoAdsReceiver.Listener listener;

    ReceiverResponseListener(VideoAdsReceiver.Listener listener) {
        this.listener = listener;
    }

    @Override
    public void onResponse(String response) {
        VideoAdsReceiver receiver = new VideoAdsReceiver(listener);
        List ads = receiver.parseVast(response);
        if (ads == null) {
            receiver.deliverError(KrakenApi$ErrorType.UnknownError);
        } else {
            receiver.deliverAds(ads);
        }
    }
}
