package tv.twitch.android.apps;

import android.util.Log;

import timber.log.Timber;

/**
 * Forwards only warnings and above.
 */
public class ReleaseTree extends Timber.Tree {
    @Override
    protected void log(int priority, String tag, String message, Throwable t) {
        //Don't log Verbose/Debug/Info for Release builds
        if (priority <= Log.INFO) {
            return;
        }

        // Timber has already appended the throwable's stack trace to the message.
        Log.println(priority, tag, message);
    }
}
