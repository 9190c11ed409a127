/*
 * Keeps the app's preview channels on the TV home screen in sync with whether the user has a
 * sign-in token. scheduleImmediate queues a one-off job that needs any network, and the system
 * then calls onStartJob. onStartJob starts at most one background SyncChannelsTask at a time
 * through refreshNow. The task fetches a token, creates or updates each wanted channel, schedules
 * periodic program syncs for it and removes the followed-streams channel when there is no token.
 * The task reports back through IUpdateListener so the job can be marked finished, and the static
 * lock guards the single task slot shared by onStartJob, onStopJob and the task's callbacks.
 */
package tv.twitch.android.recommendations.api26;

import android.annotation.TargetApi;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.os.ConditionVariable;
import android.os.Debug;
import android.support.media.tv.TvContractCompat;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

import tv.twitch.ResultContainer;
import tv.twitch.android.apps.ITokenListener;
import tv.twitch.android.apps.LegacyAppBridge;
import tv.twitch.android.viewer.R;

@TargetApi(Build.VERSION_CODES.O)
public class SyncChannelsJobService extends JobService {
    /**
     * Fixed job id for the one-off sync; JobScheduler treats a second schedule with the same id as
     * a replacement of the pending job.
     */
    private static final int JOB_ID = 1;
    /**
     * Guards mSyncChannelsTask, which is read and written from the job's callbacks and from the
     * task's main-thread callbacks.
     */
    private static final Object mLock = new Object();
    private static SyncChannelsTask mSyncChannelsTask;

    /**
     * True from a successful schedule until onStartJob runs, so repeated scheduleImmediate calls
     * in between do nothing; being static, it only lasts as long as the process.
     */
    private static boolean mScheduled = false;

    /**
     * Each of the four create methods builds an unsaved subscription that differs only in channel
     * type, title string and deeplink; all use an empty description and the same logo, and the
     * deeplink is what later identifies the stored channel row.
     */
    private static AndroidChannelSubscription createFeaturedStreamsChannel(Context context) {
        return AndroidChannelSubscription.createSubscription(AndroidChannelType.FeaturedStreams,
                context.getString(R.string.featured_streams),
                "", // Description
                TvProvider.getFeaturedStreamsDeeplink(),
                R.drawable.recommendation_row_glitch // Channel logo
        );
    }

    private static AndroidChannelSubscription createFollowedStreamsChannel(Context context) {
        return AndroidChannelSubscription.createSubscription(AndroidChannelType.FollowedStreams,
                context.getString(R.string.followed_streams),
                "", // Description
                TvProvider.getFollowedStreamsDeeplink(),
                R.drawable.recommendation_row_glitch // Channel logo
        );
    }

    private static AndroidChannelSubscription createPopularStreamsChannel(Context context) {
        return AndroidChannelSubscription.createSubscription(AndroidChannelType.PopularStreams,
                context.getString(R.string.popular_streams),
                "", // Description
                TvProvider.getPopularStreamsDeeplink(),
                R.drawable.recommendation_row_glitch // Channel logo
        );
    }

    private static AndroidChannelSubscription createRecommendedStreamsChannel(Context context) {
        return AndroidChannelSubscription.createSubscription(AndroidChannelType.RecommendedStreams,
                context.getString(R.string.recommended_streams),
                "", // Description
                TvProvider.getRecommendedStreamsDeeplink(),
                R.drawable.recommendation_row_glitch // Channel logo
        );
    }

    /**
     * Returns true only when it starts a new task; if one is already running it returns false and
     * the given listener is never called, since the running task keeps the listener it was created
     * with.
     */
    private static boolean refreshNow(Context context, IUpdateListener listener) {
        Timber.i("refreshNow");
        LegacyAppBridge.load();

        synchronized (mLock) {
            if (mSyncChannelsTask == null) {
                Timber.d("refreshNow - Creating new task");
                mSyncChannelsTask = new SyncChannelsTask(context, listener);
                mSyncChannelsTask.execute();
                return true;
            }
        }
        return false;
    }

    // Schedule a one-off sync job that runs once any network is available
    public static void scheduleImmediate(Context context) {
        Timber.i("scheduleImmediate");
        if (mScheduled) {
            Timber.d("scheduleImmediate - already scheduled");
            return;
        }

        JobScheduler jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        if (jobScheduler == null) {
            Timber.e("Could not get JobScheduler");
            return;
        }

        ComponentName componentName = new ComponentName(context, SyncChannelsJobService.class);
        // The flag is true only when the scheduler returns RESULT_SUCCESS, so a failed schedule
        // leaves the next call free to try again.
        mScheduled = jobScheduler.schedule(new JobInfo.Builder(JOB_ID, componentName).setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY).build()) == JobScheduler.RESULT_SUCCESS;
        if (!mScheduled) {
            Timber.e("scheduleImmediate - Failed to schedule job");
        }
        Timber.d("Scheduled refresh job.");
    }

    @Override
    public void onCreate() {
        Timber.d("onCreate");
        if (Debug.isDebuggerConnected()) {
            Debug.waitForDebugger();
        }
        super.onCreate();
    }

    @Override
    public boolean onStartJob(final JobParameters params) {
        Timber.d("onStartJob");
        if (Debug.isDebuggerConnected()) {
            Debug.waitForDebugger();
        }
        Timber.d("onStartJob - calling refreshNow");
        // Cleared before the sync starts so that a scheduleImmediate arriving during this run can
        // queue a further job.
        mScheduled = false;
        // The listener reports the job as finished once the task completes or is cancelled
        return refreshNow(getApplicationContext(), new IUpdateListener() {
            @Override
            public void onComplete(boolean success) {
                Timber.d("jobFinished - completed");
                // The second argument asks for a reschedule, so a false result would be retried;
                // doInBackground returns true on every path, so this passes false in practice.
                jobFinished(params, !success);
            }

            @Override
            public void onCancelled() {
                Timber.d("jobFinished - cancelled");
                jobFinished(params, false);
            }
        });
    }


    @Override
    public boolean onStopJob(final JobParameters params) {
        Timber.d("onStopJob");
        // Cancelling and clearing the slot under the lock lets a later refreshNow start a fresh
        // task; returning false tells the system not to reschedule the stopped job.
        synchronized (mLock) {
            if (mSyncChannelsTask != null) {
                Timber.d("onStopJob - Cancelling task");
                mSyncChannelsTask.cancel(true);
                mSyncChannelsTask = null;
            }
            return false;
        }
    }

    /**
     * For each task, AsyncTask calls exactly one of onPostExecute or onCancelled, so exactly one
     * of these methods runs, on the main thread.
     */
    public interface IUpdateListener {
        public void onComplete(boolean success);
        public void onCancelled();
    }

    private static class SyncChannelsTask extends AsyncTask<Void, Void, Boolean> {
        /**
         * Dropped to null after the work and in either final callback so the finished task does
         * not keep the context.
         */
        private Context mContext;
        private final IUpdateListener mListener;

        SyncChannelsTask(Context context, IUpdateListener listener) {
            mContext = context;
            mListener = listener;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            Timber.d("doInBackground");
            // Turns the callback-based token fetch into a blocking wait on this worker thread;
            // both the success and failure callbacks open it.
            final ConditionVariable condition = new ConditionVariable();
            final List<AndroidChannelSubscription> channelsToRefresh = new ArrayList<>();
            final ResultContainer<String> oauthToken = new ResultContainer<>();

            // Kick it off
            Timber.v("Kick off fetchOAuthToken");
            LegacyAppBridge.fetchOAuthToken(this.mContext, new ITokenListener() {
                @Override
                public void onTokenFetchComplete(String token) {
                    Timber.d("fetchOAuthToken - onTokenFetchComplete");
                    oauthToken.result = token;
                    condition.open();
                }

                @Override
                public void onTokenFetchFailed(String err, String details) {
                    Timber.e("fetchOAuthToken - onTokenFetchFailed");
                    condition.open();
                }
            });
            Timber.v("Waiting on oauth fetch");
            // Waits up to 20 seconds; false means neither callback fired in time, and then no
            // channel is touched. A failed fetch opens the condition too, so it proceeds as logged
            // out.
            if (condition.block(20000)) {
                final List<AndroidChannelType> channelTypesToCancel = new ArrayList<>();
                // An empty string counts as no token, same as null.
                boolean haveOAuthToken = ((oauthToken.result != null) && (!oauthToken.result.isEmpty()));

                // Setup all of the channels we want
                channelsToRefresh.add(createRecommendedStreamsChannel(mContext));

                if (haveOAuthToken) {
                    channelsToRefresh.add(createFollowedStreamsChannel(mContext));
                } else {
                    channelTypesToCancel.add(AndroidChannelType.FollowedStreams);
                    // Without a token the followed channel row is removed from the provider, and
                    // its program job is cancelled further down.
                    TvProvider.deleteChannelByDeeplink(mContext, TvProvider.getFollowedStreamsDeeplink());
                }

                channelsToRefresh.add(createPopularStreamsChannel(mContext));
                channelsToRefresh.add(createFeaturedStreamsChannel(mContext));

                // Update channel instance ids so they can be used later on
                for (AndroidChannelSubscription subscription : channelsToRefresh) {
                    // Each subscription gets the provider row id, found by deeplink or newly
                    // inserted, before any program job is scheduled for it.
                    AndroidChannelInstanceId instanceId = TvProvider.findOrCreateChannel(mContext, subscription);
                    subscription.setAndroidChannelId(instanceId);

                    Timber.d("requestChannelBrowsable: " + subscription.getAndroidChannelType().name);
                    // Asks the system to let the user show this channel on the home screen.
                    TvContractCompat.requestChannelBrowsable(mContext, instanceId.value);
                }

                // Now set up channel program refreshes
                for (AndroidChannelSubscription subscription : channelsToRefresh) {
                    Timber.d("Scheduling update of " + subscription.getAndroidChannelType().name);
                    // Scheduled after every channel has its id, so each periodic job can find its
                    // channel row.
                    SyncChannelProgramsJobService.schedulePeriodic(mContext, subscription.getAndroidChannelType());

                }

                // Cancel jobs of channels we don't want anymore (like followed streams while logged out)
                for (AndroidChannelType channelType : channelTypesToCancel) {
                    SyncChannelProgramsJobService.cancelJob(mContext, channelType);
                }

            } else {
                Timber.e("Fetches timed out");
            }
            mContext = null;

            return true;
        }

        @Override
        protected void onCancelled(Boolean result) {
            Timber.d("onCancelled");
            mContext = null;
            // The task is cleared from the slot only if it still holds this task, since onStopJob
            // may already have cleared it and a newer task may hold it.
            synchronized (mLock) {
                // Clears the slot so the next refreshNow can start a new task, unless onStopJob
                // already cleared it and a newer task holds it.
                if (mSyncChannelsTask == this) {
                    mSyncChannelsTask = null;
                }
            }
            super.onCancelled(result);
            if (mListener != null) {
                mListener.onCancelled();
            }
        }

        @Override
        protected void onPostExecute(Boolean result) {
            Timber.d("onPostExecute");
            mContext = null;
            synchronized (mLock) {
                // Clears the slot whatever it holds; this runs only for a task that was not
                // cancelled.
                mSyncChannelsTask = null;
            }
            super.onPostExecute(result);
            if (mListener != null) {
                mListener.onComplete(result);
            }
        }
    }
}
