/*
 * After a layout, redraws the muted-segment markers only when the view's width changed.
 */
package tv.twitch.android.widget;

import android.view.View;

/** The muted-region markers follow the seek bar's width. */
class LayoutChangeListener implements View.OnLayoutChangeListener {
    private final SystemBarWidget widget;

    LayoutChangeListener(SystemBarWidget widget) {
        this.widget = widget;
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        // A move or a height change alone leaves the markers where they belong, so it is skipped.
        if (right - left != oldRight - oldLeft) {
            widget.refreshMutedSegments();
        }
    }
}
