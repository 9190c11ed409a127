package tv.twitch.android.widget;

import android.view.View;

import tv.twitch.android.Models.MutedSegmentModel;
import tv.twitch.android.player.Player;
import tv.twitch.android.player.State;

/**
 * Once a second while a video plays here: moves the seek bar and time label to the player's
 * position (unless the user is dragging), shows the muted label inside a muted segment, and
 * reports the position.
 */
class LocalProgressRunnable implements Runnable {
    private final SystemBarWidget widget;

    LocalProgressRunnable(SystemBarWidget widget) {
        this.widget = widget;
    }

    @Override
    public void run() {
        Player player = widget.player;
        if (player != null && widget.seekBar != null && !widget.restoring) {
            int seconds = (int) (player.getPlayingPosition() / 1000);
            widget.seekBar.setProgress(seconds);
            widget.updateOverlayLabel();
            boolean muted = false;
            for (Object segment : widget.mutedSegments) {
                MutedSegmentModel m = (MutedSegmentModel) segment;
                muted |= seconds >= m.getOffset() && seconds < m.getEndOffset();
            }
            widget.mutedText.setVisibility(muted ? View.VISIBLE : View.GONE);
            widget.analyticsTracker.reportPosition(seconds, player.getState() == State.PLAYING);
        }
        if (widget.handler != null && widget.progressRunnable == this) {
            widget.handler.postDelayed(this, 1000);
        }
    }
}
