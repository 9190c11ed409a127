package tv.twitch.android.widget;

import android.app.Activity;
import android.view.View;

/** The channel-activity button (hidden in every layout the bar has): a tap keeps the controls up. */
class ChannelActivityClickListener implements View.OnClickListener {
    private final SystemBarWidget widget;
    private final Activity activity;

    ChannelActivityClickListener(SystemBarWidget widget, Activity activity) {
        this.widget = widget;
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        widget.scheduleAutoHide();
    }
}
