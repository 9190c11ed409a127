/*
 * Passes the bar's play/pause callback to PlayerFragment's player widget, and does nothing while
 * that widget is null.
 */
package tv.twitch.android.fragments;

import tv.twitch.android.player.State;

/** The bar's play/pause button pauses the video or plays it on. */
class PlayPauseListener implements tv.twitch.android.widget.PlayPauseListener {
    private final PlayerFragment fragment;

    PlayPauseListener(PlayerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onPlayPause(boolean pause) {
        if (fragment.playerWidget == null) {
            return;
        }
        if (pause) {
            // A pause is sent only while the player reports PLAYING, so a press during any other
            // state changes nothing.
            if (fragment.playerWidget.getPlayer().getState() == State.PLAYING) {
                fragment.playerWidget.getPlayer().pause();
            }
        } else {
            fragment.playerWidget.resume();
        }
    }
}
