package tv.twitch.android.widget;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import tv.twitch.android.fragments.SeekToDialogFragment;

/** A tap on a video's time label opens the seek dialog, which answers the bar's onSeekTo. */
class OverlayClickListener implements View.OnClickListener {
    private final SystemBarWidget widget;

    OverlayClickListener(SystemBarWidget widget) {
        this.widget = widget;
    }

    @Override
    public void onClick(View view) {
        Activity activity = widget.getActivity();
        if (activity instanceof FragmentActivity && widget.seekBar != null) {
            SeekToDialogFragment.showSeekDialog((FragmentActivity) activity, widget, widget.seekBar.getMax(), widget.seekBar.getProgress());
        }
    }
}
