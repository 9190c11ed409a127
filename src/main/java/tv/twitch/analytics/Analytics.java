package tv.twitch.analytics;

import android.content.Context;

import tv.twitch.android.util.Logger;

/**
 * The player's view-state tracking: whether its controls overlay is shown, its orientation, and
 * whether page and session time are being counted (stopped when the player shrinks to the
 * overlay). Each change is logged.
 */
public class Analytics {
    private static boolean overlayShown;
    private static String orientation = "portrait";
    private static boolean pageTracking = true;
    private static boolean sessionTracking = true;

    public static synchronized void trackOverlayShown(Context context) {
        change("overlay", overlayShown, true);
        overlayShown = true;
    }

    public static synchronized void trackOverlayHidden(Context context) {
        change("overlay", overlayShown, false);
        overlayShown = false;
    }

    public static synchronized void trackPortrait(Context context) {
        change("orientation", orientation, "portrait");
        orientation = "portrait";
    }

    public static synchronized void trackLandscape(Context context) {
        change("orientation", orientation, "landscape");
        orientation = "landscape";
    }

    public static synchronized void stopPageTracking(Context context) {
        change("page tracking", pageTracking, false);
        pageTracking = false;
    }

    public static synchronized void stopSessionTracking(Context context) {
        change("session tracking", sessionTracking, false);
        sessionTracking = false;
    }

    private static void change(String what, Object from, Object to) {
        if (!to.equals(from)) {
            Logger.debug("Analytics: " + what + " " + from + " -> " + to);
        }
    }
}
