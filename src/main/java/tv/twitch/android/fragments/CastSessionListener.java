package tv.twitch.android.fragments;

import android.support.v4.app.FragmentActivity;

/** A cast session starting moves the player's stream to the device; its end brings it back. */
class CastSessionListener extends com.google.sample.castcompanionlibrary.cast.callbacks.VideoCastConsumerImpl {
    private final PlayerFragment fragment;

    CastSessionListener(PlayerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onConnected() {
        FragmentActivity activity = fragment.getActivity();
        if (activity != null) {
            fragment.startChromecast(activity);
        }
    }

    @Override
    public void onDisconnected() {
        FragmentActivity activity = fragment.getActivity();
        if (activity != null) {
            fragment.onCastStopped(activity);
        }
    }
}
