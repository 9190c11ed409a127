package tv.twitch.android.Models;

/**
 * Kind of a video: a past broadcast (broadcast_type "archive") or a highlight; toString is the
 * label shown to the user.
 */
public enum VodType {
    PAST_BROADCAST("Past Broadcast"),
    HIGHLIGHT("Highlight");

    private final String label;

    VodType(String label) {
        this.label = label;
    }

    @Override
    public String toString() {
        return label;
    }
}
