package tv.twitch.android.util;

/**
 * Formats durations for display.
 */
public class TimeFormatter {
    /** Seconds as "m:ss", or "h:mm:ss" from one hour on. */
    public static String formatDuration(int seconds) {
        int h = seconds / 3600, m = seconds / 60 % 60, s = seconds % 60;
        return h > 0 ? String.format("%d:%02d:%02d", h, m, s) : String.format("%d:%02d", m, s);
    }
}
