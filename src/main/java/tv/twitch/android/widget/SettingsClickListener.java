/*
 * Click listener for the stream settings button. It opens the settings dialog for the bar's
 * configurablePlayer, reading that field at click time so a player set later is used.
 */
package tv.twitch.android.widget;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import tv.twitch.android.fragments.StreamSettingsFragment;

/** The settings button opens the stream settings dialog for the bar's player. */
class SettingsClickListener implements View.OnClickListener {
    private final SystemBarWidget widget;
    private final Activity activity;

    SettingsClickListener(SystemBarWidget widget, Activity activity) {
        this.widget = widget;
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        // showStreamSettings takes a FragmentActivity. With any other activity, or no player yet,
        // the tap does nothing.
        if (activity instanceof FragmentActivity && widget.configurablePlayer != null) {
            StreamSettingsFragment.showStreamSettings((FragmentActivity) activity, widget.configurablePlayer);
        }
    }
}
