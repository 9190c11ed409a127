// Stands in for the INFOnline library's session class under its public name, which Maven
// Central does not serve: the member the app calls, the same as de.infonline.lib.d's.
package de.infonline.lib;

public class IOLSession {
    /** Logs an event of the session. */
    public static void a(IOLEventType event, String category, String comment) {
    }
}
