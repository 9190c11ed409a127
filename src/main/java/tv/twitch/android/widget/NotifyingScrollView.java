/*
 * Scroll view that forwards every scroll change to one listener and finds the end of a scroll by
 * polling. Each change restarts a delayed check, and the check reports onScrollStopped once
 * scrollY has not moved since the last recorded value. lastCheckedScrollY is shared by
 * onScrollChanged and the check runnable, which both run on the UI thread.
 */
package tv.twitch.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

/**
 * ScrollView that tells one listener of each scroll change and, once the position stays the same
 * for a short while, that the scroll stopped.
 */
public class NotifyingScrollView extends ScrollView {
    /**
     * Delay between stop checks, so a stop is reported at least this long after the last change.
     */
    private static final int STOP_CHECK_DELAY_MS = 100;

    private ScrollChangedListener listener;
    private int lastCheckedScrollY;
    /**
     * Example: a change to Y=250 records 250 and posts this check. If scrollY is still 250 when it
     * runs, the listener hears that scrolling stopped; at 300 it records 300 and checks again.
     */
    private final Runnable stopCheck = new Runnable() {
        @Override
        public void run() {
            if (getScrollY() == lastCheckedScrollY) {
                if (listener != null) {
                    listener.onScrollStopped(NotifyingScrollView.this);
                }
            } else {
                lastCheckedScrollY = getScrollY();
                postDelayed(this, STOP_CHECK_DELAY_MS);
            }
        }
    };

    public NotifyingScrollView(Context context) {
        super(context);
    }

    public NotifyingScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NotifyingScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setOnScrollChangedListener(ScrollChangedListener listener) {
        this.listener = listener;
    }

    /**
     * Over-scroll effects are offered only as always or never.
     */
    public void setOverScrollEnabled(boolean enabled) {
        setOverScrollMode(enabled ? View.OVER_SCROLL_ALWAYS : View.OVER_SCROLL_NEVER);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (listener != null) {
            listener.onScrollChanged(this, l, t, oldl, oldt);
        }
        // Records the new position so that the next check compares against it.
        lastCheckedScrollY = t;
        // Dropping the pending check first keeps a single check queued, so a burst of changes
        // yields one stop notice after they cease.
        removeCallbacks(stopCheck);
        postDelayed(stopCheck, STOP_CHECK_DELAY_MS);
    }
}
