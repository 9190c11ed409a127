package tv.twitch.android.util;

import tv.twitch.android.util.VAST.LinearCreative;

/**
 * The player must run posted actions on its own timing; postDelayed schedules the FAN runnables.
 */
public interface VideoAds$VideoAdsPlayer {
	void playCreative(LinearCreative creative, VideoAds$VideoAdsManager manager);
	int getPosition();
	int getDuration();
	void updateProgress(int position, int duration);
	void onAdsError(VideoAds$VideoAdsManager manager);
	void onAdsReady(VideoAds$VideoAdsManager manager);
	void onAdFinished(VideoAds$VideoAdsManager manager);
	void postDelayed(Runnable action, long delayMillis);
}
