/*
 * The view is built in code rather than inflated: a FrameLayout holding one default ProgressBar
 * centred inside it.
 */
package tv.twitch.android.fragments;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

/** A spinner over the player screen's chrome while its channel loads. */
public class LoadingFragment extends TwitchFragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout frame = new FrameLayout(inflater.getContext());
        // WRAP_CONTENT with Gravity.CENTER keeps the spinner at its own size in the middle of the
        // frame.
        frame.addView(new ProgressBar(inflater.getContext()),
                new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        // The frame is not added to the container here, because the fragment manager attaches the
        // returned view itself.
        return frame;
    }
}
