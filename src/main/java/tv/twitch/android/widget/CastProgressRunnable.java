package tv.twitch.android.widget;

/**
 * Once a second while the video plays on a cast device: moves the seek bar and time label to the
 * device's position (unless the user is dragging).
 */
class CastProgressRunnable implements Runnable {
    private final SystemBarWidget widget;

    CastProgressRunnable(SystemBarWidget widget) {
        this.widget = widget;
    }

    @Override
    public void run() {
        if (widget.castManager != null && widget.castManager.isConnected() && widget.seekBar != null && !widget.restoring) {
            widget.seekBar.setProgress((int) (widget.castManager.getCurrentMediaPosition() / 1000));
            widget.updateOverlayLabel();
        }
        if (widget.handler != null && widget.progressRunnable == this) {
            widget.handler.postDelayed(this, 1000);
        }
    }
}
