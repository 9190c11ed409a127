package tv.twitch.android.util;

/** Splits durations for display and input. */
public class TimeUtil {
    /** Seconds as {hours, minutes, seconds}, e.g. 3725 gives {1, 2, 5}. */
    public static long[] toTimeParts(int seconds) {
        return new long[] {seconds / 3600, seconds / 60 % 60, seconds % 60};
    }
}
