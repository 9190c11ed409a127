package tv.twitch.android.util.VAST;

/**
 * Told when an ad that was loading (a wrapper following its ad tag) has settled: ready, still
 * wrapped one level deeper, or failed.
 */
public interface Ad$Listener {
	void onAdReceived(Ad ad);
}
