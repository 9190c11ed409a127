package tv.twitch.android.util;

import android.app.Application;

/**
 * Made once when the app starts: it readies the process's analytics tracker for the signed-in
 * account, so the device id and super properties are set before the first screen reports.
 */
public class AnalyticsHelper {
    private final AnalyticsTracker tracker;

    public AnalyticsHelper(Application application) {
        tracker = AnalyticsTracker.getInstance(application, AccountManager.getInstance(application));
    }
}
