package tv.twitch.android.util;

import android.content.Context;

import tv.twitch.android.service.FANService;

/**
 * Scheduled by requestAd to open one 30 second FAN slot.
 */
public class VideoAds$FANRequestRunnable implements Runnable {
	final VideoAds owner;
	protected VideoAds$VideoAdRequestInfo requestInfo;
	protected Context context;
	
	public VideoAds$FANRequestRunnable(VideoAds owner, VideoAds$VideoAdRequestInfo requestInfo, Context context) {
		this.owner = owner;
		this.requestInfo = requestInfo;
		this.context = context;
	}
	
	@Override
	public void run() {
		// Uses the singleton as listener rather than the owner field.
		VideoAds videoAds = VideoAds.getInstance(context);
		AccountManager am = AccountManager.getInstance(context);
		FANService.requestAd(requestInfo.channel, requestInfo.position, am.getTurboCode(), am.getSubscriptionCode(requestInfo.channel), context, videoAds);
	}
}
