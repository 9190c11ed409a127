package tv.twitch.android.util;

/** Where in a broadcast an ad plays. */
public enum AdType {
    PREROLL
}
