/*
 * Runs the recommendation jobs the way the system would, on a television configuration. A
 * broadcast goes to the app's receivers, which schedule jobs. runDueJobs cancels each pending job
 * and runs its JobService until it reports finished. The results are read back from the home
 * screen content provider and from the active notifications. Each test first clears the jobs'
 * static state through reflection, and skips when the jobs are not in the build. After each step
 * the tests check which job ids are pending.
 */
package tv.twitch.android.recommendations;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.Intent;
import android.database.Cursor;
import android.media.tv.TvContract;
import android.os.Build;
import android.os.Looper;
import android.service.notification.StatusBarNotification;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import host.Servers;
import host.TvHomeScreenProvider;
import host.web.WebData;
import host.web.WebServer;
import tv.twitch.android.apps.LegacyAppBridge;

/**
 * The recommendation jobs as the host runs them: a broadcast to the manifest's receivers, then the
 * due jobs, against the stand-in web API (its default data: the device token below belongs to dave,
 * who follows bob) and the stand-in TV home screen provider. The jobs are reached through the
 * manifest and the job scheduler only, so this compiles before they come into the build with
 * TwitchActivity, and runs once they are in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "television")
public class RecommendationJobsTest {
    /**
     * Class names are built from this prefix at run time, so a moved class fails in setup rather
     * than at compile time.
     */
    private static final String PACKAGE = "tv.twitch.android.recommendations.";
    static final String DEVICE = "0123456789abcdef0123456789abcdef01234567";
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The job scheduler that pendingJobIds and runDueJobs read.
     */
    private final JobScheduler jobs = app.getSystemService(JobScheduler.class);

    @Before
    public void freshProcess() throws Exception {
        // assumeTrue marks the test as skipped rather than failed when the class is absent.
        assumeTrue("the jobs are in the build", inBuild(PACKAGE + "Recommendations"));
        Servers.startAll();
        WebServer.get().reload(WebData.defaultFile());
        // The jobs' static state lives as long as the process; each test is a new process.
        for (String service : new String[] {"legacy.LegacyRecommendationsService", "api26.SyncChannelProgramsJobService"}) {
            // Clears each periodic configuration's jobIdMap, so every service starts with no
            // recorded job ids; the field names must match the services' own fields.
            Object configuration = ReflectionHelpers.getStaticField(Class.forName(PACKAGE + service), "mPeriodicConfiguration");
            ((Map<?, ?>) ReflectionHelpers.getField(configuration, "jobIdMap")).clear();
        }
        ReflectionHelpers.setStaticField(Class.forName(PACKAGE + "api26.SyncChannelsJobService"), "mScheduled", false);
        ReflectionHelpers.setStaticField(Class.forName(PACKAGE + "legacy.LegacyRecommendationsService"),
                "mCurrentRecommendations", new ArrayList<>());
        // Registers the home screen provider under the TV contract authority, so channel and
        // program queries go to it, fresh for each test.
        Robolectric.setupContentProvider(TvHomeScreenProvider.class, TvContract.AUTHORITY);
    }

    @After
    public void restoreData() throws Exception {
        // Guarded like setup: when the jobs are absent, the skipped setup never started the
        // servers.
        if (inBuild(PACKAGE + "Recommendations")) {
            WebServer.get().reload(WebData.defaultFile());
        }
    }

    /**
     * Also used by MixedRecommendationsTest; loading the class also runs its static initializers.
     */
    static boolean inBuild(String name) {
        try {
            Class.forName(name);
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }

    /** The device's SSO token, as the app stores it, and the app's "check followed" flag. */
    static void signIn(Application app, String deviceToken) {
        // Cleared first, so the next token lookup uses the device token written below.
        LegacyAppBridge.clearCachedOAuthToken();
        // commit() writes synchronously, so the values are in place before any broadcast or job
        // reads them.
        app.getSharedPreferences("user", 0).edit().putString("device_token", deviceToken)
                .putBoolean("recs_should_check", true).commit();
    }

    private void deliver(String action) {
        // setPackage keeps the broadcast to this app's receivers, and idling runs them along with
        // anything they post.
        app.sendBroadcast(new Intent(action).setPackage(app.getPackageName()));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private List<Integer> pendingJobIds() {
        List<Integer> ids = new ArrayList<>();
        for (JobInfo job : jobs.getAllPendingJobs()) {
            ids.add(job.getId());
        }
        // Sorting in natural order makes the list comparable with List.of whatever order the
        // scheduler returns.
        ids.sort(null);
        return ids;
    }

    /** Runs every pending job to its end, as the system does once a job is due. */
    private void runDueJobs() throws Exception {
        for (JobInfo job : jobs.getAllPendingJobs()) {
            // Cancelled before running, so any id pending afterwards was scheduled again by a job.
            jobs.cancel(job.getId());
            @SuppressWarnings("unchecked")
            Class<? extends JobService> serviceClass = (Class<? extends JobService>) Class.forName(job.getService().getClassName());
            JobService service = Robolectric.buildService(serviceClass).create().get();
            // The framework's hidden constructor; only the service name, job id and extras are
            // filled, and its parameter list must fit the framework version in use.
            JobParameters params = new JobParameters(null, job.getService().getClassName(), job.getId(), job.getExtras(),
                    null, null, 0, false, false, false, null, null, null);
            // true means the job goes on in the background; the loop idles the main looper every
            // 10 ms until jobFinished is seen, failing after 30 real seconds.
            boolean running = service.onStartJob(params);
            long end = System.currentTimeMillis() + 30000;
            while (running && !shadowOf(service).getIsJobFinished()) {
                assertTrue("job " + job.getId() + " finishes", System.currentTimeMillis() < end);
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
        }
    }

    private Cursor query(android.net.Uri uri) {
        return app.getContentResolver().query(uri, null, null, null, null);
    }

    /** Each channel of the home screen as "name: titles of its programs". */
    private String homeScreen() {
        StringBuilder out = new StringBuilder();
        try (Cursor channels = query(TvContract.Channels.CONTENT_URI)) {
            while (channels.moveToNext()) {
                out.append(channels.getString(channels.getColumnIndexOrThrow(TvContract.Channels.COLUMN_DISPLAY_NAME))).append(':');
                // Column 0 is taken to be the channel's _ID.
                for (String title : programs(channels.getLong(0), TvContract.PreviewPrograms.COLUMN_TITLE)) {
                    out.append(' ').append(title);
                }
                out.append('\n');
            }
        }
        return out.toString();
    }

    /** One column of the programs of the channel whose app link has the given referrer. */
    private List<String> programs(String referrer, String column) {
        try (Cursor channels = query(TvContract.Channels.CONTENT_URI)) {
            while (channels.moveToNext()) {
                if (channels.getString(channels.getColumnIndexOrThrow(TvContract.Channels.COLUMN_APP_LINK_INTENT_URI))
                        .equals("twitch://home?referrer=launcher_recommended_" + referrer)) {
                    return programs(channels.getLong(0), column);
                }
            }
        }
        return null;
    }

    private List<String> programs(long channelId, String column) {
        List<String> values = new ArrayList<>();
        try (Cursor programs = query(TvContract.buildPreviewProgramsUriForChannel(channelId))) {
            while (programs.moveToNext()) {
                values.add(programs.getString(programs.getColumnIndexOrThrow(column)));
            }
        }
        return values;
    }

    @Test
    public void initializeProgramsWritesTheChannelsAndTheirProgramsAndLaterRunsUpdateThem() throws Exception {
        signIn(app, DEVICE);
        deliver("android.media.tv.action.INITIALIZE_PROGRAMS");
        // The initialize broadcast schedules only job 1.
        assertEquals(List.of(1), pendingJobIds());
        runDueJobs();
        // Running job 1 schedules jobs 2 to 5 and does not schedule itself again.
        assertEquals(List.of(2, 3, 4, 5), pendingJobIds());
        runDueJobs();
        assertEquals("Recommended: Bob Erin Alice\n"
                + "Followed Channels: Bob\n"
                + "Popular: Bob Erin Alice\n"
                + "Featured: Bob Erin Alice Carol Dave Frank\n", homeScreen());
        assertEquals(List.of("twitch://stream/bob?referrer=launcher_recommended_popular",
                "twitch://stream/erin?referrer=launcher_recommended_popular",
                "twitch://stream/alice?referrer=launcher_recommended_popular"),
                programs("popular", TvContract.PreviewPrograms.COLUMN_INTENT_URI));
        assertEquals(List.of("Playing Minecraft for 5,400 viewers"), programs("followed", TvContract.PreviewPrograms.COLUMN_SHORT_DESCRIPTION));
        assertEquals(List.of("https://static-cdn.jtvnw.net/previews-ttv/live_user_bob-640x360.jpg"),
                programs("followed", TvContract.PreviewPrograms.COLUMN_POSTER_ART_URI));
        // Kept to show that the next run reuses these program rows.
        List<String> featuredRows = programs("featured", TvContract.PreviewPrograms._ID);

        // Dave follows carol and erin goes offline: the next run rewrites the programs in their
        // rows and drops the rows left over.
        WebServer.get().data().array("channel_follows").put(new JSONObject().put("user", "dave").put("channel", "carol"));
        WebServer.get().data().remove("streams", s -> s.optString("channel").equals("erin"));
        // Jobs 2 to 5 were pending again after they ran, so they repeat.
        assertEquals(List.of(2, 3, 4, 5), pendingJobIds());
        runDueJobs();
        assertEquals("Recommended: Bob Carol Alice\n"
                + "Followed Channels: Bob Carol\n"
                + "Popular: Bob Alice\n"
                + "Featured: Bob Alice Carol Dave Frank\n", homeScreen());
        // Six featured programs shrink to five, and the five ids are the first five of before:
        // rows are rewritten in place and the sixth is dropped.
        assertEquals(featuredRows.subList(0, 5), programs("featured", TvContract.PreviewPrograms._ID));

        // Signed out, a sync drops the followed channel with its programs, and cancels its job.
        signIn(app, "unknown-device");
        // A locale change starts another sync, now with a device the web API does not know.
        deliver(Intent.ACTION_LOCALE_CHANGED);
        runDueJobs();
        assertEquals("Recommended: Bob Alice\n"
                + "Popular: Bob Alice\n"
                + "Featured: Bob Alice Carol Dave Frank\n", homeScreen());
        // Job 4 is cancelled along with the followed channel.
        assertEquals(List.of(2, 3, 5), pendingJobIds());
    }

    private List<String> notifications() {
        List<String> out = new ArrayList<>();
        for (StatusBarNotification posted : app.getSystemService(NotificationManager.class).getActiveNotifications()) {
            Notification n = posted.getNotification();
            // Each notification as "tag/id title", sorted, so the comparison does not depend on
            // posting order.
            out.add(posted.getTag() + "/" + posted.getId() + " " + n.extras.getString(Notification.EXTRA_TITLE));
        }
        out.sort(null);
        return out;
    }

    @Test
    public void bootCompletedOnApi25PostsRecommendationsAndLaterRunsReplaceStaleOnes() throws Exception {
        // API 25 as far as the app can tell: no API 25 framework is at hand here.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 25);
        try {
            signIn(app, DEVICE);
            deliver(Intent.ACTION_BOOT_COMPLETED);
            // The boot broadcast schedules one job, 3309.
            assertEquals(List.of(3309), pendingJobIds());
            runDueJobs();
            assertEquals(List.of("alice/9000 Featured: Alice", "bob/9001 Following Bob", "erin/9004 Featured: Erin"), notifications());
            Notification bob = null;
            for (StatusBarNotification posted : app.getSystemService(NotificationManager.class).getActiveNotifications()) {
                // Keeps the last active notification whose tag is "bob".
                bob = "bob".equals(posted.getTag()) ? posted.getNotification() : bob;
            }
            assertEquals(Notification.CATEGORY_RECOMMENDATION, bob.category);
            assertEquals("Twitch", bob.extras.getString("com.amazon.extra.DISPLAY_NAME"));
            assertEquals("Playing Minecraft for 5,400 viewers", bob.extras.getString("com.amazon.extra.LONG_DESCRIPTION"));
            // The shadow returns the Intent the PendingIntent was built from.
            Intent open = shadowOf(bob.contentIntent).getSavedIntent();
            assertEquals("twitch://stream/bob?referrer=legacy_launcher_recommendation", open.getDataString());
            assertEquals("tv.twitch.android.apps.TwitchActivity", open.getComponent().getClassName());
            assertEquals(List.of(3309), pendingJobIds());

            // A stream that went offline loses its notification on the next run.
            WebServer.get().data().remove("streams", s -> s.optString("channel").equals("erin"));
            runDueJobs();
            // Only the offline stream's notification goes; the others stay.
            assertEquals(List.of("alice/9000 Featured: Alice", "bob/9001 Following Bob"), notifications());

            // With no streams at all the job still ends and comes round again.
            WebServer.get().data().remove("streams", s -> true);
            runDueJobs();
            // Reaching this line means the job finished within the 30-second limit despite having
            // no streams, and it is pending again.
            assertEquals(List.of(3309), pendingJobIds());
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 35);
        }
    }
}
