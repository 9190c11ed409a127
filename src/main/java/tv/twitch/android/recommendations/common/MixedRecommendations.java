/*
 * Builds one mixed list of live streams from two sources fetched at the same time, the user's
 * followed streams and the popular list, and passes it to a listener once both have reported back.
 * fetch starts both branches, and each branch ends in a requestComplete call whether it succeeds,
 * fails or is skipped. The shared RefreshContext counts these calls down from two; on the last one
 * it interleaves the two lists, drops repeated channels and trims the result to the limit. A
 * failed token or followed-stream fetch writes false to a flag in the "user" preferences, so later
 * calls skip the followed branch until something sets the flag back to true.
 */
package tv.twitch.android.recommendations.common;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

import tv.twitch.android.apps.ITokenListener;
import tv.twitch.android.apps.LegacyAppBridge;
import tv.twitch.android.net.ErrorType;
import tv.twitch.android.recommendations.common.model.TwitchStreamModel;
import tv.twitch.android.recommendations.common.net.MyFollowedStreamsRequest;
import tv.twitch.android.recommendations.common.net.PopularStreamsRequest;
import tv.twitch.android.recommendations.common.net.StreamRequestBase;

public class MixedRecommendations {

    /**
     * Preferences key that gates the followed-stream branch; it defaults to true when absent and
     * is written false after any token or followed-stream failure.
     */
    public static final String RECS_SHOULD_CHECK = "recs_should_check";

    /**
     * State for a single fetch call; both branches store their list here and count down
     * numOutstandingRequests under lock.
     */
    private static class RefreshContext {
        final Object lock = new Object();
        int numOutstandingRequests = 0;
        final int maxStreams;
        final IListener listener;

        List<TwitchStreamModel> following = new ArrayList<>();
        List<TwitchStreamModel> popular = new ArrayList<>();
        /**
         * Makes sure processResults calls the listener at most once, even if requestComplete runs
         * more often than expected.
         */
        boolean done = false;

        RefreshContext(int maxStreams, IListener listener) {
            this.maxStreams = maxStreams;
            this.listener = listener;
        }

        /**
         * Moves up to amount streams from the head of src into dst, and removes each one from src
         * even when it is skipped. Each moved stream is tagged followed or not, and a stream whose
         * channel name is already in dst is dropped, so the entry added first for a channel is the
         * one kept.
         */
        private void fill(List<TwitchStreamModel> src,
                          List<TwitchStreamModel> dst,
                          int amount,
                          boolean shouldMarkFollowed) {
            for (int i = 0; i < amount && !src.isEmpty(); i++) {
                TwitchStreamModel curr = src.get(0);

                src.remove(0);
                curr.setFollowed(shouldMarkFollowed);

                if (!TwitchStreamModel.listContainsModel(dst, curr.getChannel().getName())) {
                    dst.add(curr);
                }
            }
        }

        private void processResults() {
            if (done)
                return;

            done = true;

            List<TwitchStreamModel> finalResults = new ArrayList<>();
            // Half of maxStreams rounded up, taken from each source per round; for example,
            // maxStreams 5 gives 3.
            int maxPerList = (maxStreams + 1) / 2;
            // Alternates rounds until both lists are drained. With maxStreams 5 and four streams
            // in each list, round one adds f1 to f3 and then p1 to p3, and round two adds f4 and
            // p4. The trim below then leaves f1, f2, f3, p1, p2.
            while (!following.isEmpty() || !popular.isEmpty()) {
                fill(following, finalResults, maxPerList, true);
                fill(popular, finalResults, maxPerList, false);
            }

            // Trim if necessary
            while (finalResults.size() > maxStreams) {
                finalResults.remove(finalResults.size() - 1);
            }

            // Runs inside requestComplete's lock, on the thread that made the last completing
            // call.
            listener.onFetchComplete(finalResults);
        }

        /**
         * Called once for each finished branch; the listener fires when the count reaches zero.
         */
        void requestComplete() {
            synchronized (lock) {
                numOutstandingRequests--;

                if (numOutstandingRequests <= 0) {
                    processResults();
                }
            }
        }
    }

    public interface IListener {
        void onFetchComplete(List<TwitchStreamModel> streams);
    }

    /**
     * Returns before any results exist. The listener is called later with at most maxStreams
     * streams, and the list is empty if both branches fail.
     */
    public static void fetch(final Context context,
                             final int maxStreams,
                             final IListener listener) {
        final RefreshContext refreshContext = new RefreshContext(maxStreams, listener);
        // Set before either branch starts because the skipped-followed path below calls
        // requestComplete right away on this thread.
        refreshContext.numOutstandingRequests = 2;

        if (context.getSharedPreferences("user", Context.MODE_PRIVATE).getBoolean(RECS_SHOULD_CHECK, true)) {
            Timber.d("Kicking off fetchOAuthToken");

            LegacyAppBridge.fetchOAuthToken(context, new ITokenListener() {
                @Override
                public void onTokenFetchComplete(String oAuthToken) {
                    Timber.d("fetchOAuthToken - onTokenFetchComplete");
                    // A null or empty token counts as a failure of the followed branch and also
                    // clears the preference flag.
                    if (oAuthToken != null && !oAuthToken.equals("")) {
                        Timber.v("Kicking off MyFollowedStreamsRequest");
                        MyFollowedStreamsRequest.fetch(context, oAuthToken, maxStreams, new StreamRequestBase.IListener() {
                            @Override
                            public void onFetchFailed(ErrorType reason) {
                                Timber.e("MyFollowedStreamsRequest - onFetchFailed - Failed to fetch followed streams - " + reason);
                                context.getSharedPreferences("user", Context.MODE_PRIVATE).edit().putBoolean(RECS_SHOULD_CHECK, false).apply();
                                refreshContext.requestComplete();
                            }

                            @Override
                            public void onFetchSucceeded(List<TwitchStreamModel> streams, int total) {
                                Timber.d("MyFollowedStreamsRequest - onFetchSucceeded");
                                // Stored before requestComplete so processResults sees it when
                                // this is the last branch to finish.
                                refreshContext.following = streams;
                                refreshContext.requestComplete();
                            }
                        });
                    } else {
                        Timber.d("fetchOAuthToken - No oauth token");
                        context.getSharedPreferences("user", Context.MODE_PRIVATE).edit().putBoolean(RECS_SHOULD_CHECK, false).apply();
                        refreshContext.requestComplete();
                    }
                }

                @Override
                public void onTokenFetchFailed(String reason, String details) {
                    Timber.e("fetchOAuthToken - onTokenFetchFailed - " + reason);
                    context.getSharedPreferences("user", Context.MODE_PRIVATE).edit().putBoolean(RECS_SHOULD_CHECK, false).apply();
                    refreshContext.requestComplete();
                }
            });
        } else {
            Timber.d("Skipping fetching oauth token until we open the app again");
            // Still counts as a completion, so only the popular list feeds the result.
            refreshContext.requestComplete();
        }

        Timber.v("Kicking off PopularStreamsRequest");
        PopularStreamsRequest.fetch(context, maxStreams, new StreamRequestBase.IListener() {
            @Override
            public void onFetchFailed(ErrorType reason) {
                Timber.e("PopularStreamsRequest failed - " + reason);
                refreshContext.requestComplete();
            }

            @Override
            public void onFetchSucceeded(List<TwitchStreamModel> streams, int total) {
                Timber.d("PopularStreamsRequest - onFetchSucceeded");
                refreshContext.popular = streams;
                refreshContext.requestComplete();
            }
        });
    }
}
