package tv.twitch.android.widget;

import android.widget.AbsListView;

/**
 * Asks for the next page when the last rows of a grid or list come into view (or when the list
 * is still empty after its first layout). The screen's own flags decide whether a page is due.
 * A layout that changes neither the row count nor the position (as after an empty last page)
 * asks for nothing.
 */
public class PagingScrollListener implements AbsListView.OnScrollListener {
    private int lastFirstVisible = -1;
    private int lastTotal = -1;
    private final Runnable loadNextPage;

    public PagingScrollListener(Runnable loadNextPage) {
        this.loadNextPage = loadNextPage;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (firstVisibleItem == lastFirstVisible && totalItemCount == lastTotal) {
            return;
        }
        lastFirstVisible = firstVisibleItem;
        lastTotal = totalItemCount;
        if (firstVisibleItem + visibleItemCount >= totalItemCount - visibleItemCount) {
            loadNextPage.run();
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }
}
