package tv.twitch.android.util;

import android.content.Context;

import com.android.volley.VolleyError;

import java.util.Date;

import tv.twitch.android.Models.ChannelPrivateMetaModel;
import tv.twitch.android.service.FANService;
import tv.twitch.android.service.FANService$FANRequestListener;

/**
 * Singleton that decides whether a video ad may play, starts VAST loading and reports requests and
 * completions to FAN.
 */
public class VideoAds implements FANService$FANRequestListener {
	
	private static volatile VideoAds instance;
	
	private Context context;
	private long lastAdCompletionTime;
	
	private VideoAds(Context context) {
		this.context = context;
		// Restores the last completion time so preroll spacing survives process restarts; 0 means
		// no ad has completed yet.
		lastAdCompletionTime = this.context.getSharedPreferences("videoads", Context.MODE_PRIVATE).getLong("lastAdCompletionTime", 0);
	}
	
	/**
	 * Checks run in order and the first match wins, so a disabled or spacing result hides turbo
	 * and channel-sub status.
	 */
	private VideoAds$VASTAdEligibility checkEligibility(String channel, VideoAds$VASTAdPosition position, ChannelPrivateMetaModel channelMeta) {
		SplitTesting splitTesting = new SplitTesting(this.context);
		VideoAds$VASTAdEligibility eligibility = VideoAds$VASTAdEligibility.ELIGIBLE;
		
		// Prerolls need both the primary split-test flag and the channel's preroll setting.
		if(position == VideoAds$VASTAdPosition.PREROLL && (!splitTesting.getPrimaryEnabled() || !channelMeta.isPrerollEnabled())) {
			eligibility = VideoAds$VASTAdEligibility.INELIGIBLE_DISABLED;
		} else if(position == VideoAds$VASTAdPosition.MIDROLL && !splitTesting.getSecondaryEnabled()) {
			eligibility = VideoAds$VASTAdEligibility.INELIGIBLE_DISABLED;
		} else if(position == VideoAds$VASTAdPosition.PREROLL &&
			(new Date().getTime() - lastAdCompletionTime) < (TwitchMobileConfig.getInstance(context).getPrerollFrequency() * 1000)
		) {
			// Spacing applies only to prerolls; the frequency is in seconds, hence the multiply by
			// 1000.
			Logger.logDebug("Returning ineligible due to minimumspacing");
			eligibility = VideoAds$VASTAdEligibility.INELIGIBLE_SPACING;
		} else {
			AccountManager am = AccountManager.getInstance(context);
			if(am.hasTurbo()) {
				Logger.logDebug(String.format("Returning ineligible due to turbo: %s", am.getTurboCode()));
				eligibility = VideoAds$VASTAdEligibility.INELIGIBLE_TURBO;
			} else if(am.isAdFree(channel)) {
				Logger.logDebug(String.format("Returning ineligible due to ad-free subscription: %s", am.getSubscriptionCode(channel)));
				eligibility = VideoAds$VASTAdEligibility.INELIGIBLE_CHANSUB;
			}
		}
		
		return eligibility;
	}
	
	/**
	 * Double-checked locking on the volatile field; the application context is kept so no activity
	 * is held by the singleton.
	 */
	public static VideoAds getInstance(Context context) {
	    if (instance == null) {
	        synchronized (VideoAds.class) {
	            if (instance == null) {
	                instance = new VideoAds(context.getApplicationContext());
	            }
	        }
	    }
	    
	    return instance;
	}
	
	/**
	 * Returns a loading manager only when the ad is eligible, otherwise null; FAN may still be
	 * contacted either way.
	 */
	public VideoAds$VideoAdsManager requestAd(String channel, String title, VideoAds$VASTAdPosition position, int duration, ChannelPrivateMetaModel channelMeta, VideoAds$VideoAdsPlayer player) {
		VideoAds$VideoAdsManager videoAdsManager = null;
		
		// A null channel meta is replaced with an empty model so the meta key and eligibility
		// checks can run.
		if(channelMeta == null)
			channelMeta = new ChannelPrivateMetaModel();
		
		VideoAds$VideoAdRequestInfo requestInfo = new VideoAds$VideoAdRequestInfo(this, channel, title, position, duration, channelMeta.getMetaKey());
		
		VideoAds$VASTAdEligibility eligibility = VideoAds$VASTAdEligibility.ELIGIBLE;
		
		// The alwaysRequest preference bypasses every eligibility check, including spacing and
		// turbo.
		if(Boolean.valueOf(context.getSharedPreferences("videoads", Context.MODE_PRIVATE).getBoolean("alwaysRequest", false))) {
			eligibility = VideoAds$VASTAdEligibility.ELIGIBLE;
		} else {
			eligibility = this.checkEligibility(channel, position, channelMeta);
		}
		
		if(eligibility == VideoAds$VASTAdEligibility.ELIGIBLE) {
			videoAdsManager = new VideoAds$VideoAdsManager(this, requestInfo);
			videoAdsManager.load(context, player);
		}

		// Always hit FAN except for spacing and channel settings
		if(eligibility != VideoAds$VASTAdEligibility.INELIGIBLE_SPACING && eligibility != VideoAds$VASTAdEligibility.INELIGIBLE_DISABLED) {
			AccountManager am = AccountManager.getInstance(context);
			FANService.requestAd(channel, requestInfo.position, am.getTurboCode(), am.getSubscriptionCode(channel), context, this);
			
			// When no VAST ad will play, FAN pairs are still scheduled to cover the break's
			// length.
			if(videoAdsManager == null) {
				// One FAN request/completion pair for every full 30 seconds of the break
				int numImpreesions = (int)(requestInfo.duration / 30);
				for(int i = 1; i <= numImpreesions; ++i) {
					player.postDelayed(new VideoAds$FANRequestRunnable(this, requestInfo, context), ((i-1) * 30 * 1000));
					player.postDelayed(new VideoAds$FANCompletionRunnable(this, requestInfo, context), (i * 30 * 1000));
				}
			}
		}
		
		return videoAdsManager;
	}
	
	@Override
	public void onSuccess() {
		Logger.logDebug("Logged message to FAN");
	}

	@Override
	public void onError(VolleyError e) {
		Logger.logDebug("Received error when communicating with FAN");
	}
	
	/**
	 * Updates spacing state, persists it synchronously with commit, then reports the completion to
	 * FAN.
	 */
	public void recordCompletion(VideoAds$VideoAdRequestInfo requestInfo) {
		this.lastAdCompletionTime = new Date().getTime();
		context.getSharedPreferences("videoads", Context.MODE_PRIVATE).edit().putLong("lastAdCompletionTime", this.lastAdCompletionTime).commit();
		AccountManager am = AccountManager.getInstance(context);
		FANService.reportAdCompleted(requestInfo.channel, requestInfo.position, am.getTurboCode(), am.getSubscriptionCode(requestInfo.channel), context, this);
	}
}
