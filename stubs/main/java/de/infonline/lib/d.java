// Stands in for the INFOnline measurement library's session class (de.infonline.lib, obfuscated
// member names as the app calls them), which Maven Central does not serve: it keeps only whether
// a session runs and whether measurement is on.
package de.infonline.lib;

import android.content.Context;

public class d {
    static boolean started;
    static boolean enabled = true;

    /** Starts a session for an offer id. */
    public static void a(Context context, String offerId, boolean debug) {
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
    public static void a(a event, String category, String comment) {
    }
}
