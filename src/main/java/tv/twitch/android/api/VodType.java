package tv.twitch.android.api;

/** Which videos of a channel to list. */
public enum VodType {
    ALL,
    PAST_BROADCASTS,
    HIGHLIGHTS
}
