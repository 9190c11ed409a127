package tv.twitch.android.widget;

/**
 * Scroll callbacks of a NotifyingScrollView.
 */
public interface ScrollChangedListener {
    void onScrollChanged(NotifyingScrollView scrollView, int l, int t, int oldl, int oldt);

    /** The view came to rest after a scroll. */
    void onScrollStopped(NotifyingScrollView scrollView);
}
