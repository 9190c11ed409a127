package tv.twitch.android.widget.systembar;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.view.View;

import tv.twitch.android.viewer.R;

/**
 * The rotate button's click: portrait goes to fullscreen landscape and landscape back to portrait,
 * the icon showing the way back; the listener, if any, is told.
 */
class RotateClickListener implements View.OnClickListener {
    private final RotateWidget widget;

    RotateClickListener(RotateWidget widget) {
        this.widget = widget;
    }

    @Override
    public void onClick(View view) {
        if (widget.activity == null) {
            return;
        }
        boolean toFullscreen = widget.getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE;
        if (toFullscreen) {
            widget.activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
            widget.setImageResource(R.drawable.return_from_full_screen_button_selector);
        } else {
            widget.activity.setRequestedOrientation(widget.isSdk18OrLater
                    ? ActivityInfo.SCREEN_ORIENTATION_USER_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            widget.setImageResource(R.drawable.fullscreen_button_selector);
        }
        if (widget.fullscreenListener != null) {
            widget.fullscreenListener.onFullscreenChanged(toFullscreen);
        }
    }
}
