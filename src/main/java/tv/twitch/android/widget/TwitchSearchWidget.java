/*
 * Search view that reports expand and collapse of its action view to one optional listener, after
 * the base class has handled the change.
 */
package tv.twitch.android.widget;

import android.content.Context;
import android.support.v7.widget.SearchView;
import android.util.AttributeSet;

public class TwitchSearchWidget extends SearchView {
    private SearchListener mListener;

    public TwitchSearchWidget(Context context) {
        super(context);
    }

    public TwitchSearchWidget(Context context, AttributeSet set) {
        super(context, set);
    }

    public void onActionViewCollapsed() {
        super.onActionViewCollapsed();
        if(this.mListener != null) {
            this.mListener.onSearchCollapsed();
        }

    }

    public void onActionViewExpanded() {
        super.onActionViewExpanded();
        if(this.mListener != null) {
            this.mListener.onSearchExpanded();
        }

    }

    /**
     * Only one listener is kept; a new one replaces the old, and null stops the callbacks.
     */
    public void setListener(SearchListener listener) {
        this.mListener = listener;
    }

    /**
     * Told when the search field opens and closes.
     */
    public interface SearchListener {
        void onSearchExpanded();

        void onSearchCollapsed();
    }
}
