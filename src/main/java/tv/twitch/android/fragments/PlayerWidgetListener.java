package tv.twitch.android.fragments;

import tv.twitch.android.widget.PlayerWidget;

/**
 * Playback started: the fragment is playing, and a video's seek bar is bound to the player.
 * Playback ended: a live broadcast is over (broadcast-ended view); a video simply stops.
 */
class PlayerWidgetListener implements PlayerWidget.Listener {
    private final PlayerFragment fragment;

    PlayerWidgetListener(PlayerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onPlaybackStarted() {
        fragment.playing = true;
        if (fragment.vod != null && fragment.getActivity() != null) {
            fragment.systemBarWidget.bindVod(fragment.vod, fragment.playerWidget);
        }
    }

    @Override
    public void onPlaybackEnded() {
        if (fragment.vod == null) {
            fragment.onPlaybackPaused();
        } else {
            fragment.playing = false;
        }
    }
}
