/*
 * Extends the platform WebView so that one registered listener hears about its scroll activity.
 * Each of the three scroll hooks first runs the WebView's own handling, then forwards the same
 * arguments to the listener. With no listener set, the view behaves as a plain WebView.
 */
package tv.twitch.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

public class NotifyingWebView extends WebView {
    /**
     * The single listener, null until setOnScrollChangedListener assigns it; every hook checks for
     * null before forwarding.
     */
    private WebViewScrollListener scrollListener;

    public NotifyingWebView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public NotifyingWebView(Context context, AttributeSet attributeSet, int defStyle) {
        super(context, attributeSet, defStyle);
    }

    /**
     * Reports where an over-scroll landed; clampedX and clampedY tell whether that axis was held
     * at its scroll bound.
     */
    @Override
    protected void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY) {
        super.onOverScrolled(scrollX, scrollY, clampedX, clampedY);

        if (scrollListener != null) {
            scrollListener.onOverScrolled(scrollX, scrollY, clampedX, clampedY);
        }
    }

    /**
     * Passes itself first so one listener can serve several views, then the new and the previous
     * scroll offsets.
     */
    @Override
    protected void onScrollChanged(int horizontal, int vertical, int oldHorizontal, int oldVertical) {
        super.onScrollChanged(horizontal, vertical, oldHorizontal, oldVertical);

        if (scrollListener != null) {
            scrollListener.onScrollChanged(this, horizontal, vertical, oldHorizontal, oldVertical);
        }
    }

    /**
     * The listener only observes: it is told after the WebView decides, and the WebView's own
     * answer is returned unchanged.
     */
    @Override
    protected boolean overScrollBy(int deltaX, int deltaY, int scrollX, int scrollY, int scrollRangeX, int scrollRangeY,
                                   int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent) {
        boolean shouldOverscroll = super.overScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX, scrollRangeY,
                maxOverScrollX, maxOverScrollY, isTouchEvent);

        if (scrollListener != null) {
            scrollListener.onOverScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX, scrollRangeY,
                    maxOverScrollX, maxOverScrollY, isTouchEvent);
        }

        return shouldOverscroll;
    }

    /**
     * Replaces any earlier listener; passing null stops forwarding.
     */
    public void setOnScrollChangedListener(WebViewScrollListener listener) {
        scrollListener = listener;
    }

    /**
     * Scroll callbacks of a NotifyingWebView, after the WebView has handled each.
     */
    public interface WebViewScrollListener {
        void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY);

        void onScrollChanged(NotifyingWebView view, int horizontal, int vertical, int oldHorizontal, int oldVertical);

        void onOverScrollBy(int deltaX, int deltaY, int scrollX, int scrollY, int scrollRangeX, int scrollRangeY,
                            int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent);
    }
}
