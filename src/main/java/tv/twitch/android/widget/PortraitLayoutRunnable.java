package tv.twitch.android.widget;

import android.view.View;

/** Shows the controls (until auto-hide, where the layout has it). */
class PortraitLayoutRunnable implements Runnable {
    private final SystemBarWidget widget;

    PortraitLayoutRunnable(SystemBarWidget widget) {
        this.widget = widget;
    }

    @Override
    public void run() {
        if (widget.overlayContainer != null) {
            widget.overlayContainer.setVisibility(View.VISIBLE);
        }
    }
}
