package tv.twitch.android.util;

/**
 * Playback events the player reports back to the manager.
 */
public interface VideoAds$VideoAdsPlayerCallbacks {
	void onProgress(int position, int duration);
	void onAdStarted();
	void onAdResumed();
	void onAdPaused();
	void onAdCompleted();
}
