/*
 * Timer task for the auto-hide delay. It runs on the timer's thread, so it posts its work to the
 * UI thread, which hides the controls and reapplies the fullscreen flags.
 */
package tv.twitch.android.widget;

import android.app.Activity;
import android.view.View;

import java.util.TimerTask;

/** Hides the controls over the video (and the system bars) when auto-hide's time is up. */
class HideBarsTask extends TimerTask {
    private final SystemBarWidget widget;
    private final Activity activity;

    HideBarsTask(SystemBarWidget widget, Activity activity) {
        this.widget = widget;
        this.activity = activity;
    }

    @Override
    public void run() {
        // Views may only be changed on the UI thread, not on the timer thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The checks run when the post lands, so a lock, a mode change or a cleared
                // container after scheduling still stops the hide.
                if (!widget.visibilityLocked && widget.mode == SystemBarMode.VIDEO && widget.overlayContainer != null) {
                    widget.overlayContainer.setVisibility(View.INVISIBLE);
                    widget.applyFullscreenFlags(activity);
                }
            }
        });
    }
}
