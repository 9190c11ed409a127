package tv.twitch.android.player;

/**
 * Process-wide hooks of the player platform: the listener that errors are reported to.
 */
public class Platform {
	public interface ErrorListener {
		void onError(Throwable throwable);
	}

	private static ErrorListener errorListener;

	/* Replaces the listener; null removes it. */
	public static void setErrorListener(ErrorListener listener) {
		errorListener = listener;
	}
}
