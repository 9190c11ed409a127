package tv.twitch.android.widget;

import android.view.View;

/** The play/pause button of a video: flips the paused state and tells the player's host. */
class PlayPauseClickListener implements View.OnClickListener {
    private final SystemBarWidget widget;

    PlayPauseClickListener(SystemBarWidget widget) {
        this.widget = widget;
    }

    @Override
    public void onClick(View view) {
        if (widget.playPauseListener != null) {
            widget.setPaused(!widget.paused);
            widget.playPauseListener.onPlayPause(widget.paused);
        }
        widget.scheduleAutoHide();
    }
}
