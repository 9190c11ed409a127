/*
 * Thin wrappers that write messages to the Android log under one fixed tag. debug and error are
 * aliases for logDebug and logError.
 */
package tv.twitch.android.util;

import android.util.Log;

public class Logger {
    private static final String TWITCH_TAG = "Twitch";

    public static void logError(String input) {
        Log.e(TWITCH_TAG, input);
    }

    public static void logDebug(String input) {
        Log.d(TWITCH_TAG, input);
    }

    public static void debug(String input) {
        logDebug(input);
    }

    public static void error(String input) {
        logError(input);
    }

    public static void error(Throwable throwable) {
        // String.valueOf turns a null message into the text "null", and passing the throwable also
        // logs its stack trace.
        Log.e(TWITCH_TAG, String.valueOf(throwable.getMessage()), throwable);
    }

    public static void logInfo(String input) {
        Log.i(TWITCH_TAG, input);
    }

    public static void logVerbose(String input) {
        Log.v(TWITCH_TAG, input);
    }
}
