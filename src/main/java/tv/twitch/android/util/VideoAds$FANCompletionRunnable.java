package tv.twitch.android.util;

import android.content.Context;

import tv.twitch.android.service.FANService;

/**
 * Scheduled by requestAd to report one 30 second FAN slot as completed.
 */
public class VideoAds$FANCompletionRunnable implements Runnable {
	final VideoAds owner;
	protected VideoAds$VideoAdRequestInfo requestInfo;
	protected Context context;
	
	public VideoAds$FANCompletionRunnable(VideoAds owner, VideoAds$VideoAdRequestInfo requestInfo, Context context) {
		this.owner = owner;
		this.requestInfo = requestInfo;
		this.context = context;
	}
	
	@Override
	public void run() {
		// Uses the singleton as listener rather than the owner field.
		VideoAds videoAds = VideoAds.getInstance(context);
		AccountManager am = AccountManager.getInstance(context);
		FANService.reportAdCompleted(requestInfo.channel, requestInfo.position, am.getTurboCode(), am.getSubscriptionCode(requestInfo.channel), context, videoAds);
	}
}
