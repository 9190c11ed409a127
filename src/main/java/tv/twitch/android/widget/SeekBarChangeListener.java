package tv.twitch.android.widget;

import android.widget.SeekBar;

/** Dragging the seek bar: the label follows the thumb, and letting go seeks the player there. */
class SeekBarChangeListener implements SeekBar.OnSeekBarChangeListener {
    private final SystemBarWidget widget;

    SeekBarChangeListener(SystemBarWidget widget) {
        this.widget = widget;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (fromUser) {
            widget.updateOverlayLabel();
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        widget.restoring = true;
        widget.cancelAutoHide();
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        widget.syncSeekBarPosition();
        widget.restoring = false;
        widget.scheduleAutoHide();
    }
}
