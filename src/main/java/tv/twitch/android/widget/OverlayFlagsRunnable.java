/*
 * Undoes the fullscreen state. It clears every system UI flag so the status and navigation bars
 * show normally, and it shows the support action bar when the activity has one.
 */
package tv.twitch.android.widget;

import android.app.Activity;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.View;

/** Brings the system bars and the action bar back while the controls are shown. */
class OverlayFlagsRunnable implements Runnable {
    private final SystemBarWidget widget;
    private final Activity activity;

    OverlayFlagsRunnable(SystemBarWidget widget, Activity activity) {
        this.widget = widget;
        this.activity = activity;
    }

    @Override
    public void run() {
        // SYSTEM_UI_FLAG_VISIBLE is zero, so low profile, fullscreen and hidden navigation all go
        // at once.
        activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
        ActionBar actionBar = activity instanceof ActionBarActivity ? ((ActionBarActivity) activity).getSupportActionBar() : null;
        if (actionBar != null) {
            actionBar.show();
        }
    }
}
