/*
 * Sets the window's system UI flags from the orientation and the bar's mode, reading both when it
 * runs rather than when it was made. It always dims the bars to low profile. Only landscape in
 * VIDEO mode also hides the status and navigation bars and the support action bar.
 */
package tv.twitch.android.widget;

import android.app.Activity;
import android.content.res.Configuration;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.View;

/** Dims the system bars; in landscape the video takes the whole screen (no status, navigation or action bar). */
class FullscreenFlagsRunnable implements Runnable {
    private final SystemBarWidget widget;
    private final Activity activity;

    FullscreenFlagsRunnable(SystemBarWidget widget, Activity activity) {
        this.widget = widget;
        this.activity = activity;
    }

    @Override
    public void run() {
        boolean landscape = activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        int flags = View.SYSTEM_UI_FLAG_LOW_PROFILE;
        // Portrait, and the CHAT_ONLY and OVERLAY modes, keep their status and navigation bars,
        // only dimmed.
        if (landscape && widget.mode == SystemBarMode.VIDEO) {
            flags |= View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
            // Only an ActionBarActivity has a support action bar; other activities, or one without
            // a bar, give null and nothing is hidden.
            ActionBar actionBar = activity instanceof ActionBarActivity ? ((ActionBarActivity) activity).getSupportActionBar() : null;
            if (actionBar != null) {
                actionBar.hide();
            }
        }
        // This call replaces the whole flag value, so whatever an earlier call set, such as the
        // visible state from OverlayFlagsRunnable, is overwritten.
        activity.getWindow().getDecorView().setSystemUiVisibility(flags);
    }
}
