// Stands in for the comScore measurement library (com.comscore.analytics.comScore), which Maven
// Central does not serve: the members the app calls (e() under its obfuscated name), keeping only
// whether the app is in a measured foreground.
package com.comscore.analytics;

import android.content.Context;

public class comScore {
    private static boolean started;
    private static boolean foreground;

    /** Sets the app context. */
    public static void setAppContext(Context context) {
    }

    /** Sets the app name. */
    public static void setAppName(String appName) {
    }

    /** Starts measurement. */
    public static void e() {
        started = true;
    }

    /** Playback started: the app counts as in the foreground. */
    public static void onEnterForeground() {
        foreground = started;
    }

    /** Playback stopped. */
    public static void onExitForeground() {
        foreground = false;
    }
}
