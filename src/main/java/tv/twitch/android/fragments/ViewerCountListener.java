package tv.twitch.android.fragments;

import tv.twitch.android.Models.StreamModel;
import tv.twitch.android.network.StreamInfoListener;

/** A fresh look at the player's live stream: its viewer count goes to the player and bar. */
class ViewerCountListener implements StreamInfoListener {
    private final PlayerFragment fragment;

    ViewerCountListener(PlayerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onStreamInfoLoadSuccess(StreamModel stream) {
        fragment.setViewerCount(stream.getViewers());
    }

    @Override
    public void onStreamInfoLoadFailed() {
    }
}
