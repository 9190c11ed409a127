package tv.twitch.android.widget;

import android.view.View;

/** When the system bars come back (a touch on a fullscreen player), the controls show again for a while. */
class SystemUiVisibilityListener implements View.OnSystemUiVisibilityChangeListener {
    private final SystemBarWidget widget;

    SystemUiVisibilityListener(SystemBarWidget widget) {
        this.widget = widget;
    }

    @Override
    public void onSystemUiVisibilityChange(int visibility) {
        if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0 && widget.mode == SystemBarMode.VIDEO
                && widget.controlsEnabled && widget.overlayContainer != null) {
            widget.overlayContainer.setVisibility(View.VISIBLE);
            widget.scheduleAutoHide();
        }
    }
}
