package tv.twitch.android.fragments;

/**
 * Posted with a delay after each change of the query; when no newer change removed it, it runs
 * the search.
 */
class SearchDebounceTask implements Runnable {
    private final SearchFragment fragment;

    SearchDebounceTask(SearchFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        fragment.runSearch();
    }
}
