// Stands in for the INFOnline measurement library's session class (de.infonline.lib.IOLSession;
// i() and j() under the obfuscated names the app calls), which Maven Central does not serve: it
// keeps only whether a session runs and whether measurement is on.
package de.infonline.lib;

import android.content.Context;

public class IOLSession {
    static boolean started;
    static boolean enabled = true;

    /** Starts a session for an offer id. */
    public static void initIOLSession(Context context, String offerId, boolean debug) {
        started = true;
    }

    /** Measurement on. */
    public static void i() {
        enabled = true;
    }

    /** Measurement off. */
    public static void j() {
        enabled = false;
    }

    /** Logs an event of the session. */
    public static void logEvent(IOLEventType event, String category, String comment) {
    }
}
