package tv.twitch.android.Models;

/**
 * Kind of a video: a past broadcast (broadcast_type "archive") or a highlight; toString is the
 * label shown to the user.
 */
public enum VodType {
    PAST_BROADCAST("Past Broadcast", "archive"),
    HIGHLIGHT("Highlight", "highlight");

    private final String label;
    private final String value;

    VodType(String label, String value) {
        this.label = label;
        this.value = value;
    }

    /** The broadcast_type value of the web API. */
    public String getValue() {
        return value;
    }

    @Override
    public String toString() {
        return label;
    }
}
