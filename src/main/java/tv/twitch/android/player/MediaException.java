package tv.twitch.android.player;

/** A playback error: its result kind and the player's text for it. */
public class MediaException extends Exception {
    private final MediaResult result;

    public MediaException(MediaResult result, String message) {
        super(message);
        this.result = result;
    }

    public MediaResult getResult() {
        return result;
    }
}
