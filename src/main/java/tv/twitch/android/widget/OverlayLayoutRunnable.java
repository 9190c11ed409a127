package tv.twitch.android.widget;

import android.view.View;

/** The controls stay shown over the video; on the small overlay player there are none. */
class OverlayLayoutRunnable implements Runnable {
    private final SystemBarWidget widget;

    OverlayLayoutRunnable(SystemBarWidget widget) {
        this.widget = widget;
    }

    @Override
    public void run() {
        if (widget.overlayContainer != null) {
            widget.overlayContainer.setVisibility(widget.mode == SystemBarMode.OVERLAY ? View.INVISIBLE : View.VISIBLE);
        }
    }
}
