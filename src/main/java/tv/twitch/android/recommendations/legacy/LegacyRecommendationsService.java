/*
 * Keeps a set of launcher recommendation notifications, one per stream, up to date by running a
 * periodic job. refreshNow drives the flow: MixedRecommendations.fetch returns up to six streams,
 * notifications for streams that left the list are cancelled, and each remaining stream goes
 * through generateRecommendation. That method fills a RecommendationBuilder, downloads the
 * stream's "large" preview image and posts the notification from whichever download callback runs.
 * A counter shared by all posts of one refresh tells the caller's listener when the last post is
 * done, and onStartJob uses that signal to call jobFinished. The static list of current
 * recommendations lasts across refreshes in the same process, so the next run can tell which
 * notifications are stale.
 */
package tv.twitch.android.recommendations.legacy;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TaskStackBuilder;
import android.app.job.JobParameters;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Debug;
import android.os.PersistableBundle;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import timber.log.Timber;

import tv.twitch.android.apps.LegacyAppBridge;
import tv.twitch.android.apps.TwitchActivity;
import tv.twitch.android.net.ErrorType;
import tv.twitch.android.net.ImageDownloader;
import tv.twitch.android.recommendations.common.MixedRecommendations;
import tv.twitch.android.recommendations.common.model.TwitchStreamModel;
import tv.twitch.android.service.PeriodicJobService;
import tv.twitch.android.viewer.R;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class LegacyRecommendationsService extends PeriodicJobService {

    /**
     * Identifier handed to PeriodicJobService's schedule and clean-up helpers; it is the class's
     * simple name.
     */
    private static final String JOB_IDENTIFIER = LegacyRecommendationsService.class.getSimpleName();
    /**
     * Five minutes, which is 300000 ms, stored in the shared PeriodicConfiguration.
     */
    private static final long JOB_INTERVAL_MS = TimeUnit.MINUTES.toMillis(5);
    private static final int JOB_ID = 3309;
    /**
     * Upper bound on how many streams MixedRecommendations.fetch is asked for.
     */
    private static final int MAX_RECOMMENDATIONS = 6;
    private static final int PRIORITY_FEATURED = Notification.PRIORITY_HIGH;
    /**
     * Followed streams get the maximum notification priority; all others (the featured ones) get
     * high priority.
     */
    private static final int PRIORITY_FOLLOWED = Notification.PRIORITY_MAX;
    /**
     * Streams posted by the previous refresh. It starts empty, so the first refresh in a process
     * cancels every notification. Each refresh replaces it with the fetched list reference itself.
     */
    private static List<TwitchStreamModel> mCurrentRecommendations = new ArrayList<TwitchStreamModel>();
    /**
     * The one configuration instance used for scheduling and for every cleanUpJob call, so all of
     * them agree on interval, service class and job id.
     */
    private static PeriodicConfiguration mPeriodicConfiguration = new PeriodicConfiguration();

    /**
     * Receives the result of refreshNow: onComplete(false) when the fetch returned no streams, and
     * onComplete(true) once the last stream's notification attempt finishes.
     */
    public interface IUpdateListener {
        void onCancelled();

        void onComplete(boolean hasRecommendations);
    }

    /**
     * Called once per stream after its notification attempt, whether the image download and the
     * post succeeded or not.
     */
    private interface IGenerateRecommendationListener {
        void onGenerationComplete(TwitchStreamModel stream);
    }

    /**
     * Counter for one refresh, shared by all of its stream callbacks; callers synchronize on this
     * instance before touching it.
     */
    private static class UpdateContext {
        public int numOutstandingNotifications = 0;
    }

    /**
     * Job settings read by PeriodicJobService. Both overrides ignore the data argument: the bundle
     * is always empty and the id is always the fixed JOB_ID.
     */
    private static class PeriodicConfiguration extends Configuration {

        public PeriodicConfiguration() {
            jobIntervalMilliseconds = JOB_INTERVAL_MS;
            serviceClass = LegacyRecommendationsService.class;
        }

        @Override
        public PersistableBundle getJobBundle(Context context, Object data) {
            return new PersistableBundle();
        }

        @Override
        public int getJobId(Context context, Object data) {
            return LegacyRecommendationsService.JOB_ID;
        }
    }

    /**
     * Opens TwitchActivity with the stream's deeplink as data. The same Intent feeds the builder's
     * N_MR1+ path directly and the older path through its pending intent.
     */
    private static Intent buildIntent(Context context, TwitchStreamModel stream) {
        Intent intent = new Intent(context, TwitchActivity.class);
        intent.setData(Uri.parse(stream.getDeeplinkUri("legacy_launcher_recommendation")));
        return intent;
    }

    /**
     * Puts TwitchActivity's parent stack under the intent so that the deeplinked screen opens with
     * its parent activities behind it.
     */
    private static PendingIntent buildPendingIntent(Context context, Intent intent, long id) {
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
        stackBuilder.addParentStack(TwitchActivity.class);
        stackBuilder.addNextIntent(intent);

        // Force an action string on the intent to make it unique.
        intent.setAction(Long.toString(id));
        // The request code is always 0, so two streams' pending intents stay distinct only because
        // their actions differ (for example "101" and "202"); pending intents match on action,
        // data and the other filter fields. With FLAG_UPDATE_CURRENT, a matching one gets its
        // extras replaced.
        return stackBuilder.getPendingIntent(
                0,
                PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Fills the builder first, then starts the download; the notification is posted only from a
     * download callback, so without a callback nothing is posted for this stream. An exception
     * before the download starts is logged and the listener is not called.
     */
    private static void generateRecommendation(final Context context, final NotificationManager notificationManager, final IGenerateRecommendationListener listener, String title, final TwitchStreamModel stream, int priority) {
        try {
            final Intent recommendationIntent = buildIntent(context, stream);
            PendingIntent recommendationPendingIntent = buildPendingIntent(context, recommendationIntent, stream.getId());

            final RecommendationBuilder builder = new RecommendationBuilder()
                    .setContext(context)
                    .setSmallIcon(R.drawable.tv_glitch)
                    .setPriority(priority)
                    .setTitle(title)
                    .setDescription(stream.getSummary().toString())
                    .setIntent(recommendationIntent)
                    .setPendingIntent(recommendationPendingIntent);

            // Downloads asynchronously. Each callback posts the notification and then reports
            // completion exactly once.
            ImageDownloader.fetch(stream.getPreviewImageURLs().get("large"), new ImageDownloader.IListener() {
                @Override
                public void onFetchSucceeded(Bitmap image) {
                    try {
                        Timber.v("Downloaded bitmap - " + stream.getChannel().getName());
                        // This is the only place the bitmap is set; on the failure path the
                        // builder's bitmap stays null.
                        builder.setBitmap(image);

                        // The channel name tag together with the id cast to int identify the
                        // notification, and refreshNow cancels with the same pair. The cast keeps
                        // the low 32 bits, so an id of 4294967297 becomes 1.
                        notificationManager.notify(stream.getChannel().getName(),
                                (int) stream.getId(),
                                builder.build());
                    } catch (Exception e) {
                        Timber.e("ImageDownloader.fetch onFetchSucceeded exception - " + e);
                    }

                    // Report completion even if posting the notification failed
                    if (listener != null) {
                        listener.onGenerationComplete(stream);
                    }
                }

                @Override
                public void onFetchFailed(ErrorType error) {
                    try {
                        // Post the notification without an image
                        Timber.e("Failed to download bitmap, dropping notification - " + stream.getChannel().getName());
                        // The builder has no bitmap at this point, so the notification goes out
                        // without a large icon or content image.
                        notificationManager.notify(stream.getChannel().getName(),
                                (int) stream.getId(),
                                builder.build());
                    } catch (Exception e) {
                        Timber.e("ImageDownloader.fetch onFetchFailed exception - " + e);
                    }

                    // Report completion even if the download failed
                    if (listener != null) {
                        listener.onGenerationComplete(stream);
                    }
                }
            });
        } catch (Exception e) {
            Timber.e("Exception while generating recommendation");
        }
    }

    /**
     * Starts an asynchronous refresh and returns at once; the listener is called later from the
     * fetch and download callbacks.
     */
    public static void refreshNow(final Context context, final IUpdateListener listener) {
        Timber.d("refreshNow");

        // Make sure the AppBridge library is loaded.
        LegacyAppBridge.load();

        // A single NotificationManager is shared by the cancel calls here and the posts in
        // generateRecommendation.
        final NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        MixedRecommendations.fetch(context, MAX_RECOMMENDATIONS, new MixedRecommendations.IListener() {
            @Override
            public void onFetchComplete(final List<TwitchStreamModel> streams) {
                Timber.v("onFetchComplete");

                // Clean up any recommendations already posted which aren't related to the
                // current list of recommendations
                if (mCurrentRecommendations.isEmpty()) {
                    try {
                        Timber.v("Removing all previous notifications");
                        notificationManager.cancelAll();
                    } catch (Exception e) {
                        Timber.e("Exception while canceling all notifications");
                    }
                } else {
                    for (TwitchStreamModel oldStream : mCurrentRecommendations) {
                        String oldStreamUsername = oldStream.getChannel().getName();
                        boolean removeStale = true;

                        // Test to see if the old stream exists in the new stream list
                        if (TwitchStreamModel.listContainsModel(streams, oldStreamUsername)) {
                            removeStale = false;
                        }

                        if (removeStale) {
                            try {
                                Timber.v("Removing notification: " + oldStreamUsername);
                                notificationManager.cancel(oldStreamUsername, (int) oldStream.getId());
                            } catch (Exception e) {
                                Timber.e("Exception while canceling notification");
                            }
                        }
                    }
                }

                // Update the recommendation list for testing previous recommendations which may
                // need to be removed
                mCurrentRecommendations = streams;

                // Create an update context which the async tasks can use to compare against to
                // determine if all the recommendations have been posted
                final UpdateContext updateContext = new UpdateContext();
                // Starts at the stream count. An empty list has nothing to post, so the job
                // completes at once.
                updateContext.numOutstandingNotifications = streams.size();
                // With no streams the loop below does not run, so this is the only completion call
                // for an empty fetch.
                if (streams.isEmpty() && listener != null) {
                    listener.onComplete(false);
                }
                for (TwitchStreamModel stream : streams) {
                    // The title is a format string with the channel's display name as its
                    // argument; followed streams use R.string.following, all others use
                    // R.string.featured.
                    int notificationTitleStringId = stream.getFollowed() ? R.string.following :
                            R.string.featured;
                    int notificationPriority = stream.getFollowed() ? PRIORITY_FOLLOWED : PRIORITY_FEATURED;

                    Timber.v("Generating notification for " + stream.getChannel().getName());
                    generateRecommendation(context, notificationManager, new IGenerateRecommendationListener() {
                        @Override
                        public void onGenerationComplete(TwitchStreamModel stream) {
                            Timber.v("Posting notification for " + stream.getChannel().getName());
                            // Each stream decrements the counter once, from whichever fetch
                            // callback ran. The listener fires when the counter reaches zero.
                            // The callbacks arrive on network threads, so the decrement and the
                            // check run under one lock (as MixedRecommendations' requestComplete).
                            boolean last;
                            synchronized (updateContext) {
                                // With three streams the counter goes 3, 2, 1, 0, so only the
                                // third completion sees zero and calls onComplete(true).
                                last = --updateContext.numOutstandingNotifications == 0;
                            }
                            if (last) {
                                if (listener != null) {
                                    listener.onComplete(true);
                                }
                            }
                        }
                    }, context.getString(notificationTitleStringId, stream.getChannel().getDisplayName()), stream, notificationPriority);
                }
            }
        });
    }

    /**
     * Entry point used by BootReceiver; it schedules through PeriodicJobService with the shared
     * configuration and identifier.
     */
    public static void schedulePeriodic(Context context) {
        schedulePeriodic(mPeriodicConfiguration, context, JOB_IDENTIFIER);
    }

    @Override
    public void onCreate() {
        Timber.d("onCreate");

        // waitForDebugger runs only when a debugger is already connected, so normal runs are not
        // held up.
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

        // The application context is used because the callbacks can run after this call returns.
        final Context context = this.getApplicationContext();
        refreshNow(context, new IUpdateListener() {
            @Override
            public void onCancelled() {
                Timber.d("jobFinished - cancelled");
                // Both callbacks clean up in the same way and pass false to jobFinished, so
                // JobScheduler does not reschedule the job as a retry.
                cleanUpJob(mPeriodicConfiguration, context, JOB_IDENTIFIER, true);
                LegacyRecommendationsService.this.jobFinished(params, false);
            }

            @Override
            public void onComplete(boolean hasRecommendations) {
                Timber.d("jobFinished - completed");
                cleanUpJob(mPeriodicConfiguration, context, JOB_IDENTIFIER, true);
                LegacyRecommendationsService.this.jobFinished(params, false);
            }
        });

        // True tells JobScheduler that the work goes on asynchronously until jobFinished is called
        // from the listener.
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters jobParameters) {
        Timber.d("onStopJob");

        if (Debug.isDebuggerConnected()) {
            Debug.waitForDebugger();
        }

        // Returning false asks the system not to reschedule this run. A fetch that is still in
        // progress is not stopped here and may still call the listener later.
        cleanUpJob(mPeriodicConfiguration, getApplicationContext(), JOB_IDENTIFIER, true);
        return false;
    }
}
