package tv.twitch.android.fragments;

import tv.twitch.android.Models.StreamModel;
import tv.twitch.polling.StreamPollCallback;

/** While the stream is live its viewer count is kept fresh; when it goes offline the broadcast has ended. */
class PollListener implements StreamPollCallback {
    private final PlayerFragment fragment;

    PollListener(PlayerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onStreamOnline(StreamModel stream) {
        fragment.viewerCountListener.onStreamInfoLoadSuccess(stream);
    }

    @Override
    public void onStreamOffline() {
        fragment.polling = false;
        fragment.onPlaybackPaused();
    }
}
