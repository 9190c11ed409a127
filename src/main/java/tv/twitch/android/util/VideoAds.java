/*
 * Decides whether a video ad break may be requested for a channel and, when it may, drives
 * loading, choice, playback tracking and reporting of VAST ads. A process-wide VideoAds object
 * checks eligibility: position switches, preroll spacing measured from a stored completion time,
 * and account flags. It then creates a VideoAdsManager that asks VideoAdsService for one ad list
 * or, for midrolls, a playlist of ad groups. The manager loads each ad, walks the groups to pick
 * the next ready ad with playable media, and turns player callbacks into tracking URL hits. A
 * VideoProgressThread samples the player once a second and hands each sample back to the thread
 * that created it. FAN requests and completion reports go out beside this, sometimes on a
 * 30-second schedule posted through the player.
 */
package tv.twitch.android.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import tv.twitch.android.Models.ChannelPrivateMetaModel;
import tv.twitch.android.service.FANService;
import tv.twitch.android.service.VideoAdsService;
import tv.twitch.android.service.receivers.VideoAdsPlaylistReceiver;
import tv.twitch.android.service.receivers.VideoAdsReceiver;
import tv.twitch.android.util.VAST.Ad;
import tv.twitch.android.util.VAST.LinearCreative;


/**
 * Singleton holding the application context and the last completion time; it is also the listener
 * passed to every FAN call made in this file.
 */
public class VideoAds implements FANService.FANRequestListener {
	
	/**
	 * volatile is needed for the double-checked locking in getInstance, so another thread never
	 * sees a partly built object.
	 */
	private static volatile VideoAds instance;
	
	private Context context;
	/**
	 * Epoch milliseconds of the last recorded completion, read from the "videoads" preferences; 0
	 * when nothing was stored yet.
	 */
	private long lastAdCompletionTime;
	
	private VideoAds(Context context) {
		this.context = context;
		lastAdCompletionTime = this.context.getSharedPreferences("videoads", Context.MODE_PRIVATE).getLong("lastAdCompletionTime", 0);
		// The advertising id is read once, ahead of the first ad request that sends it.
		AdIdentifier.getInstance(this.context).fetchAdId();
	}
	
	/**
	 * Checks run in a fixed order and the first match wins: preroll disabled, midroll disabled,
	 * preroll spacing, Turbo, then ad-free subscription. Postrolls reach only the last two. For
	 * spacing, a preroll frequency of 600 seconds with the last completion 300000 ms ago gives
	 * 300000 < 600000, so INELIGIBLE_SPACING. channelMeta must be non-null for prerolls; requestAd
	 * guarantees this.
	 */
	private VASTAdEligibility checkEligibility(String channel, VASTAdPosition position, ChannelPrivateMetaModel channelMeta) {
		SplitTesting splitTesting = new SplitTesting(this.context);
		VASTAdEligibility eligibility = VASTAdEligibility.ELIGIBLE;
		
		// Disabled cases are tested before spacing, so a switched-off position reports
		// INELIGIBLE_DISABLED and FAN is skipped too.
		if(position == VASTAdPosition.PREROLL && (!splitTesting.getPrimaryEnabled() || !channelMeta.arePrerollsEnabled())) {
			eligibility = VASTAdEligibility.INELIGIBLE_DISABLED;
		} else if(position == VASTAdPosition.MIDROLL && !splitTesting.getSecondaryEnabled()) {
			eligibility = VASTAdEligibility.INELIGIBLE_DISABLED;
		} else if(position == VASTAdPosition.PREROLL &&
			(new Date().getTime() - lastAdCompletionTime) < (TwitchMobileConfig.getInstance(context).getPrerollFrequency() * 1000)
		) {
			Logger.logDebug("Returning ineligible due to minimumspacing");
			eligibility = VASTAdEligibility.INELIGIBLE_SPACING;
		} else {
			AccountManager am = AccountManager.getInstance(context);
			if(am.hasTurbo()) {
				Logger.logDebug(String.format("Returning ineligible due to turbo: %s", am.getTurboCode()));
				eligibility = VASTAdEligibility.INELIGIBLE_TURBO;
			} else if(am.isAdFree(channel)) {
				Logger.logDebug(String.format("Returning ineligible due to ad-free subscription: %s", am.getSubscriptionCode(channel)));
				eligibility = VASTAdEligibility.INELIGIBLE_CHANSUB;
			}
		}
		
		return eligibility;
	}
	
	/**
	 * The application context is kept rather than the caller's, so the singleton does not hold an
	 * Activity. Any context passed after the first call is only used to reach the existing
	 * instance.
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
	 * Returns a manager that has already begun loading only when the request is eligible;
	 * otherwise it returns null. A null channelMeta is replaced by a default model. The
	 * "alwaysRequest" preference bypasses every eligibility check.
	 */
	public VideoAdsManager requestAd(String channel, String title, VASTAdPosition position, int duration, ChannelPrivateMetaModel channelMeta, VideoAdsPlayer player) {
		VideoAdsManager videoAdsManager = null;
		
		if(channelMeta == null)
			channelMeta = new ChannelPrivateMetaModel();
		
		VideoAdRequestInfo requestInfo = new VideoAdRequestInfo(this, channel, title, position, duration, channelMeta.getLiveRailId());
		
		VASTAdEligibility eligibility = VASTAdEligibility.ELIGIBLE;
		
		if(context.getSharedPreferences("videoads", Context.MODE_PRIVATE).getBoolean("alwaysRequest", false)) {
			eligibility = VASTAdEligibility.ELIGIBLE;
		} else {
			eligibility = this.checkEligibility(channel, position, channelMeta);
		}
		
		if(eligibility == VASTAdEligibility.ELIGIBLE) {
			videoAdsManager = new VideoAdsManager(this, requestInfo);
			videoAdsManager.load(context, player);
		}

		// Always hit FAN except for spacing and channel settings
		if(eligibility != VASTAdEligibility.INELIGIBLE_SPACING && eligibility != VASTAdEligibility.INELIGIBLE_DISABLED) {
			AccountManager am = AccountManager.getInstance(context);
			// Turbo and ad-free viewers still reach this request, carrying their codes, even
			// though no manager was created for them.
			FANService.requestAd(channel, requestInfo.position, am.getTurboCode(), am.getSubscriptionCode(channel), context, this);
			
			if(videoAdsManager == null) {
				// One FAN request/completion pair for every full 30 seconds of the break
				int numImpressions = (int)(requestInfo.duration / 30);
				// Integer division drops partial blocks. With duration 75, numImpressions is 2:
				// requests post at 0 and 30000 ms and completions at 30000 and 60000 ms. The last
				// 15 seconds get nothing, and a break under 30 seconds schedules nothing.
				for(int i = 1; i <= numImpressions; ++i) {
					player.postDelayed(new FANRequestRunnable(this, requestInfo, context), ((i-1) * 30 * 1000));
					player.postDelayed(new FANCompletionRunnable(this, requestInfo, context), (i * 30 * 1000));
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
	 * The time is stored in memory and written with commit, so preroll spacing survives a restart.
	 * The completion is then reported to FAN with the current account codes.
	 */
	public void recordCompletion(VideoAdRequestInfo requestInfo) {
		this.lastAdCompletionTime = new Date().getTime();
		context.getSharedPreferences("videoads", Context.MODE_PRIVATE).edit().putLong("lastAdCompletionTime", this.lastAdCompletionTime).commit();
		AccountManager am = AccountManager.getInstance(context);
		FANService.reportAdCompleted(requestInfo.channel, requestInfo.position, am.getTurboCode(), am.getSubscriptionCode(requestInfo.channel), context, this);
	}

	/**
	 * Only ELIGIBLE creates a manager. INELIGIBLE_SPACING and INELIGIBLE_DISABLED also suppress
	 * FAN traffic.
	 */
	public enum VASTAdEligibility {
		ELIGIBLE,
		INELIGIBLE_TURBO,
		INELIGIBLE_CHANSUB,
		INELIGIBLE_SPACING,
		INELIGIBLE_DISABLED
	}

	/**
	 * toString returns the lowercase label, so string formatting of a position yields "preroll",
	 * "midroll" or "postroll". order runs 1 to 3.
	 */
	public enum VASTAdPosition {
		PREROLL(1, "preroll"),
		MIDROLL(2, "midroll"),
		POSTROLL(3, "postroll");
	
		private int order;
		private String label;
	
		VASTAdPosition(int order, String label) {
			this.order = order;
			this.label = label;
		}
	
		public Integer getOrder() {
			return order;
		}
	
		@Override
		public String toString() {
			return label;
		}
	}

	public enum VASTAdState {
		NOT_READY,
		READY,
		ERROR
	}

	/**
	 * Request parameters shared by a manager and the FAN runnables. requestAd fills metaKey from
	 * the channel metadata.
	 */
	public static class VideoAdRequestInfo {
		final VideoAds owner;
		public String channel;
		public String title;
		public VASTAdPosition position;
		public int duration;
		public String metaKey;
	
		public VideoAdRequestInfo(VideoAds owner, String channel, String title, VASTAdPosition position, int duration, String metaKey) {
			this.owner = owner;
			this.channel = channel;
			this.title = title;
			this.position = position;
			this.duration = duration;
			this.metaKey = metaKey;
		}
	
		/**
		 * Rounds down to a multiple of 30, so 95 gives 90 and 29 gives 0.
		 */
		public int getRoundedDuration() {
			return ((int)(duration / 30)) * 30;
		}
	
		/**
		 * Lowercases first, then collapses each run of other characters into one underscore. "My
		 * Stream!!" becomes "my_stream_"; a null title gives null.
		 */
		public String getTitleSlug() {
			return (title != null) ? title.toLowerCase().replaceAll("[^a-z0-9]+", "_") : null;
		}
	}

	/**
	 * The manager drives the player through this interface. The progress thread polls getPosition
	 * and getDuration off the main thread, and requestAd uses postDelayed for the FAN schedule.
	 */
	public interface VideoAdsPlayer {
		void playCreative(LinearCreative creative, VideoAdsManager manager);
		int getPosition();
		int getDuration();
		void updateProgress(int position, int duration);
		void onAdsError(VideoAdsManager manager);
		void onAdsReady(VideoAdsManager manager);
		void onAdFinished(VideoAdsManager manager);
		void postDelayed(Runnable action, long delayMillis);
	}

	/**
	 * Playback events the player reports back; VideoAdsManager implements them, and
	 * VideoProgressThread delivers onProgress.
	 */
	public interface VideoAdsPlayerCallbacks {
		void onProgress(int position, int duration);
		void onAdStarted();
		void onAdResumed();
		void onAdPaused();
		void onAdCompleted();
	}

	/**
	 * Moves from NOT_READY to READY or ERROR as its ads load. adGroups is a list of lists of Ad,
	 * and groupIndex and adIndex point at the current ad, both -1 when there is none. Ids in
	 * playedAds keep an ad from being picked twice until release.
	 */
	public static class VideoAdsManager implements VideoAdsPlaylistReceiver.Listener, VideoAdsReceiver.Listener, Ad.Listener, VideoAdsPlayerCallbacks {
	
		private VideoAdsPlayer player;
		private VASTAdState state;
		private VideoAdRequestInfo requestInfo;
		private VideoProgressThread progressThread;
		private Context context;
		public LinearCreative currentCreative;
		private int lastProgress;
		/**
		 * Computed on the first valid progress sample; set back to null whenever a progress thread
		 * starts, so each creative gets its own offsets.
		 */
		private int[] quartileOffsets;
		private boolean playing;
		private boolean started;
		/**
		 * Time of the last forward progress, used by onProgress to detect a seven-second stall.
		 */
		private long lastProgressTime;
		private List adGroups;
		private int adIndex;
		private int groupIndex;
		private Set playedAds;
		final VideoAds owner;
	
		public VideoAdsManager(VideoAds owner, VideoAdRequestInfo requestInfo) {
			this.owner = owner;
			this.state = VASTAdState.NOT_READY;
			this.requestInfo = requestInfo;
			this.adIndex = -1;
			this.groupIndex = -1;
			this.quartileOffsets = null;
			this.currentCreative = null;
			this.playing = false;
			this.started = false;
			this.playedAds = new HashSet();
		}
	
		/**
		 * Looks up the named event in the current creative's tracking map. It does nothing once
		 * onAdCompleted or release has cleared the creative.
		 */
		private void fireTrackingEvent(String eventName) {
			if(this.currentCreative != null) {
				Logger.logDebug(String.format("Hitting VAST tracking endpoints for: %s", eventName));
				hitTrackingUrls((List) this.currentCreative.getTrackingEvents().get(eventName));
			}
		}
	
		/**
		 * Each URL is fetched through VideoAdsService.preloadAd. Nothing is sent after release,
		 * because context is null then.
		 */
		private void hitTrackingUrls(List events) {
			if(events != null && this.context != null) {
				Logger.logDebug(String.format("Hitting %d VAST tracking URLs", events.size()));
				for(String url : (List<String>)events) {
					Logger.logVerbose(String.format("Hitting VAST URL: %s", url));
					VideoAdsService.preloadAd(url, this.context);
				}
			}
		}
	
		/**
		 * Scans from the start of the group at groupIndex onward and takes the first READY ad
		 * whose id is not yet played. For groups [[A]], [[B error, C ready]] with groupIndex 1, B
		 * is skipped and C is returned. groupIndex must be non-negative on entry; advanceAd sets
		 * it first. When nothing is found, both indices become -1.
		 */
		private Ad findNextReadyAd() {
			this.adIndex = 0;
			while(this.groupIndex < this.adGroups.size()) {
				while(this.adIndex < ((List)this.adGroups.get(this.groupIndex)).size()) {
					Ad ad = (Ad)((List)this.adGroups.get(this.groupIndex)).get(this.adIndex);
					if(ad.getState() == VASTAdState.READY && !this.playedAds.contains(ad.getId())) {
						// The indices now point at ad, so getCurrentAd returns that same ad here.
						playedAds.add(this.getCurrentAd().getId());
						return ad;
					}
					this.adIndex++;
				}
				this.groupIndex++;
				this.adIndex = 0;
			}
			this.adIndex = -1;
			this.groupIndex = -1;
			return null;
		}
	
		private void hitImpressionUrls() {
			Ad ad = this.getCurrentAd();
			if(ad != null) {
				Logger.logDebug("Hitting VAST impression tracking endpoints");
				hitTrackingUrls(ad.getImpressions());
			}
		}
	
		/**
		 * At most one thread runs at a time. Quartiles and the stall clock are reset so a new
		 * creative starts fresh.
		 */
		private void startProgressThread() {
			if(this.progressThread == null) {
				this.quartileOffsets = null;
				this.lastProgressTime = new Date().getTime();
				this.progressThread = new VideoProgressThread(owner, player, this);
				this.progressThread.start();
			}
		}
	
		/**
		 * quit posts the Quit message and join blocks the caller until that looper ends; an
		 * interrupt is rethrown unchecked.
		 */
		private void stopProgressThread() {
			if(progressThread != null) {
				progressThread.quit();
			
				try {
					progressThread.join();
				} catch (InterruptedException e) {
					throw new RuntimeException(e);
				}
				progressThread = null;
			}
		}
	
		@Override
		public void onError() {
			state = VASTAdState.ERROR;
			if(player != null) {
				player.onAdsError(this);
			}
		}
	
		/**
		 * Fires every quartile crossed since the last sample. With duration 20 the offsets are 5,
		 * 10 and 15; going from lastProgress 4 to position 11 fires firstQuartile and midpoint in
		 * one call.
		 */
		@Override
		public void onProgress(int position, int duration) {
			boolean progressFired = false;
			Date d = new Date();
		
			// A negative position or a non-positive duration is only logged; it counts as no
			// progress and can still trigger the stall check below.
			if(0 <= position && 0 < duration) {
				if(this.quartileOffsets == null) {
					this.quartileOffsets = new int[3];
					this.quartileOffsets[0] = (int) ((float)duration / 4.0);
					this.quartileOffsets[1] = (int) ((float)duration / 2.0);
					this.quartileOffsets[2] = (int) ((float)duration * 0.75);
					this.lastProgress = 0;
				}
			
				// A sample that does not move forward, whether stalled or rewound, fires nothing
				// and does not refresh lastProgressTime.
				if(position > this.lastProgress) {
					progressFired = true;
					for(int i = 0; i < 3; i++) {
						if(this.lastProgress <= this.quartileOffsets[i] && position > this.quartileOffsets[i]) {
							String event = null;
						
							switch(i) {
							case 0:
								event = "firstQuartile";
								break;
							case 1:
								event = "midpoint";
								break;
							case 2:
								event = "thirdQuartile";
								break;
							default:
								break;
							}
						
							if(event != null) {
								fireTrackingEvent(event);
							}
						}
					}
					this.lastProgress = position;
					if(this.player != null) {
						this.player.updateProgress(position, duration);
					}
				}
			} else {
				Logger.logDebug("INVALID AD PROGRESS UPDATE");
			}
		
			if(progressFired) {
				this.lastProgressTime = d.getTime();
			} else if(this.playing && (d.getTime() - this.lastProgressTime) >= 7000) {
				// No progress for seven seconds while playing: treat the ad as paused.
				onAdPaused();
			}
		}
	
		/**
		 * Stores player and context before requesting, because the listener callbacks use both.
		 * Midrolls go through the playlist listener path, and other positions through the
		 * single-list path.
		 */
		public void load(Context context, VideoAdsPlayer player) {
			this.player = player;
			this.context = context;
		
			// If this is a midroll, the listener is for a list
			if(requestInfo.position == VASTAdPosition.MIDROLL) {
				VideoAdsService.requestAdForInfo(this.requestInfo, context, (VideoAdsPlaylistReceiver.Listener)this);
			} else {
				VideoAdsService.requestAdForInfo(this.requestInfo, context, (VideoAdsReceiver.Listener)this);
			}
		}
	
		@Override
		public void onPlaylistLoaded(List adGroups) {
			// adGroups must be set before updateState, which iterates it.
			this.adGroups = adGroups;
			this.updateState();
		
			// Ads still not ready after the state update: start loading them
			if(this.state == VASTAdState.NOT_READY && this.context != null) {
				Iterator it = this.adGroups.iterator();
				while(it.hasNext()) {
					Iterator it2 = ((List)it.next()).iterator();
					while(it2.hasNext()) {
						Ad ad = (Ad)it2.next();
						if(ad.getState() == VASTAdState.NOT_READY) {
							// Each ad loads with this manager as its listener.
							ad.load(this.context, this);
						}
					}
				}
			}
		}
	
		@Override
		public void onAdReceived(Ad ad) {
			// Re-evaluates the whole set, then loads the ad if it is still NOT_READY.
			this.updateState();
		
			// If this is not yet ready, start loading it
			if(ad.getState() == VASTAdState.NOT_READY && this.context != null) {
				ad.load(this.context, this);
			}
		}
	
		@Override
		public void onPlaylistError() {
			state = VASTAdState.ERROR;
			if(player != null) {
				player.onAdsError(this);
			}
		}
	
		@Override
		public void onAdsLoaded(List ads) {
			Logger.logDebug(String.format("AdsManager received %d ads", ads.size()));
			// The flat list is wrapped as a single group, so group traversal works the same as for
			// playlists.
			this.adGroups = new ArrayList();
			adGroups.add(ads);
			this.updateState();
		
			// Ads still not ready after the state update: start loading them
			if(this.state == VASTAdState.NOT_READY && this.context != null) {
				Iterator it = ((List)this.adGroups.get(0)).iterator();
				while(it.hasNext()) {
					Ad ad = (Ad)it.next();
					if(ad.getState() == VASTAdState.NOT_READY) {
						ad.load(this.context, this);
					}
				}
			}
		}
	
		/**
		 * Any NOT_READY ad ends the method with nothing changed. Otherwise the state becomes READY
		 * if at least one ad is READY, and ERROR if none is. [READY, ERROR] gives READY, [ERROR,
		 * ERROR] gives ERROR, and an empty list gives ERROR. The player is told only when the
		 * state changes.
		 */
		protected void updateState() {
			VASTAdState prevState = this.state;
		
			// Look through the ad groups to see what our current status is. If any of our results are NOT_READY
			// nothing to propagate. If at least one is READY, then we can start playing.
			boolean ready = false;
			Iterator it = adGroups.iterator();
			while(it.hasNext()) {
				Iterator it2 = ((List)it.next()).iterator();
				while(it2.hasNext()) {
					Ad ad = (Ad)it2.next();
					if(ad.getState() == VASTAdState.NOT_READY)
						return;
					else if(ad.getState() == VASTAdState.READY)
						ready = true;
				}
			}
		
			// If we get here, and we don't have any ads ready, let's return a failure
			this.state = ready ? VASTAdState.READY : VASTAdState.ERROR;
		
			// If we have changed our state, notify the player for a ready/error VAST response
			if(this.player != null && this.state != prevState) {
				if(this.state == VASTAdState.READY) {
					// Picks the first playable ad. If no ready ad has playable media, the state
					// falls back to ERROR.
					this.advanceAd();
					if(this.currentCreative != null) {
						this.player.onAdsReady(this);
					} else {
						this.state = VASTAdState.ERROR;
						this.player.onAdsError(this);
					}
				} else {
					this.player.onAdsError(this);
				}
			}
		}
	
		public VideoAdRequestInfo getRequestInfo() {
			return this.requestInfo;
		}
	
		public Ad getCurrentAd() {
			// Returns null when either index is negative or past the end of its list.
			return (this.adIndex < 0 || this.groupIndex < 0 ||
					this.groupIndex >= adGroups.size() || this.adIndex >= ((List)adGroups.get(this.groupIndex)).size()) ? null :
				(Ad)((List)adGroups.get(this.groupIndex)).get(this.adIndex);
		}
	
		/**
		 * Needs the player set by load; once release has cleared it, this must not run with a
		 * creative present.
		 */
		public void playCurrentCreative() {
			if(currentCreative != null) {
				player.playCreative(currentCreative, this);
			}
		}
	
		/**
		 * The first call starts at group 0, and each later call moves to the next group, so at
		 * most one ad per group plays. Only the first creative of each ad is used. Ads without
		 * playable files are marked played and skipped: for a group [A no media, B ready], A is
		 * found, the loop repeats, and B is chosen.
		 */
		public Ad advanceAd() {
			List playableFiles = null;
		
			if(groupIndex < 0) {
				groupIndex = 0;
			} else {
				groupIndex++;
			}
		
			do { 
				Ad nextAd = findNextReadyAd();
				if(nextAd != null) {
					currentCreative = (LinearCreative) nextAd.getCreatives().get(0);
					playableFiles = currentCreative.getPlayableMediaFiles();
				}
			} while(getCurrentAd() != null && playableFiles.isEmpty());
		
			// Also clears the creative when no ad was found at all, so callers see null from both
			// getCurrentCreative and the return value.
			if(playableFiles == null || playableFiles.isEmpty()) {
				currentCreative = null;
			}
		
			return this.getCurrentAd();
		}
	
		public void hitClickTrackingUrls() {
			if(currentCreative != null) {
				Logger.logDebug("Hitting VAST clicktracking tracking endpoints");
				hitTrackingUrls(currentCreative.getClickTrackings());
			}
		}
	
		/**
		 * The thread is stopped first so no progress arrives mid-teardown. "close" fires only if
		 * playback had started, and clearing playedAds lets any ad be chosen again.
		 */
		public void release() {
			stopProgressThread();
			if(started) fireTrackingEvent("close");
			playing = false;
			started = false;
			player = null;
			context = null;
			adIndex = -1;
			groupIndex = -1;
			currentCreative = null;
			playedAds.clear();
		}
	
		@Override
		public void onAdStarted() {
			// started gates the "close" event in release, and playing enables the stall check in
			// onProgress.
			started = true;
			playing = true;
			startProgressThread();
			hitImpressionUrls();
			fireTrackingEvent("start");
			fireTrackingEvent("creativeView");
			Logger.logDebug("AD PLAYBACK STARTED");
		}

		@Override
		public void onAdResumed() {
			// Restarts the seven-second stall window, so time spent paused is not counted as a
			// stall.
			lastProgressTime = new Date().getTime();
			playing = true;
			fireTrackingEvent("resume");
		}

		@Override
		public void onAdPaused() {
			// Also reached from onProgress after a stall. The player is told the ad finished while
			// getCurrentAd still points at it.
			playing = false;
			stopProgressThread();
			if(getCurrentAd() != null && player != null) {
				// Force an ad completed
				player.onAdFinished(this);
			}
		}
	
		@Override
		public void onAdCompleted() {
			playing = false;
			stopProgressThread();
			// A final progress update fires quartiles the last one-second tick missed (none after release).
			if(player != null) onProgress(player.getPosition(), player.getDuration()); // Force our final quartiles
			// Must fire before currentCreative is cleared, because fireTrackingEvent reads it.
			fireTrackingEvent("complete");
			currentCreative = null;
			if(getCurrentAd() != null && player != null) {
				player.onAdFinished(this);
			}
		}

		public LinearCreative getCurrentCreative() {
			return this.currentCreative;
		}
	}

	/**
	 * Runs its own looper. On tickHandler, message 1 samples the player and message 2 quits.
	 * Samples go to callbackHandler, which calls the callbacks on the thread that built this
	 * object.
	 */
	public static class VideoProgressThread extends Thread {

		private Handler tickHandler;
		private VideoAdsPlayer player;
		private VideoAdsPlayerCallbacks callbacks;
		private Handler callbackHandler;
		final VideoAds owner;
	
		public VideoProgressThread(VideoAds owner, VideoAdsPlayer player, VideoAdsPlayerCallbacks callbacks) {
			super();
			this.owner = owner;
			this.player = player;
			this.callbacks = callbacks;
			setName("VideoProgressThread");
		
			// Handler on the constructing thread's looper that delivers progress to the callbacks
			callbackHandler = new Handler(new Handler.Callback() {
				public boolean handleMessage(Message message) {
					return handleCallback(message);
				}
			});
		}
	
		private void postProgress() {
			try {
				// arg1 carries the position and arg2 the duration. An IllegalStateException from
				// the player skips only this sample; the next tick is still scheduled.
				Message m = Message.obtain(callbackHandler, 1, player.getPosition(), player.getDuration());
				if(m != null) {
					callbackHandler.sendMessage(m);
				}
			} catch(IllegalStateException e) {
				Logger.logDebug("VideoProgressThread: IllegalStateException during update");
			}
		}
	
		public void quit() {
			// Sent to the front of the queue so it runs before any pending tick; the Quit handler
			// then removes every message and ends the loop.
			Message m = Message.obtain(tickHandler, 2);
			if(m != null) {
				tickHandler.sendMessageAtFrontOfQueue(m);
			}
		}
	
		protected boolean handleTick(Message message) {
			switch(message.what) {
			case 1: // UpdateProgress
				postProgress();
				// Re-posts itself, giving one sample per 1000 ms until Quit.
				tickHandler.sendEmptyMessageDelayed(1, 1000);
				break;
			case 2: // Quit
				tickHandler.removeCallbacksAndMessages(null);
				Looper.myLooper().quit();
				break;
			default:
				return false;
			}
			return true;
		}
	
		protected boolean handleCallback(Message message) {
			switch(message.what) {
			case 1: // UpdateProgress 
				final int position = message.arg1;
				final int duration = message.arg2;
				callbacks.onProgress(position, duration);
				break;
			default:
				return false;
			}
			return true;
		}
	
		@Override
		public void run() {
			// prepare must come before the Handler is created, so that tickHandler binds to this
			// thread's looper. loop blocks until Quit.
			Looper.prepare();
			tickHandler = new Handler(new Handler.Callback() {
				public boolean handleMessage(Message message) {
					return handleTick(message);
				}
			});
			tickHandler.sendEmptyMessage(1);
			Looper.loop();
		}
	}

	/**
	 * Posted through the player by requestAd. It reads the singleton and the account codes when it
	 * runs, so the current Turbo and subscription codes are sent.
	 */
	public static class FANRequestRunnable implements Runnable {
		final VideoAds owner;
		protected VideoAdRequestInfo requestInfo;
		protected Context context;
	
		public FANRequestRunnable(VideoAds owner, VideoAdRequestInfo requestInfo, Context context) {
			this.owner = owner;
			this.requestInfo = requestInfo;
			this.context = context;
		}
	
		@Override
		public void run() {
			VideoAds videoAds = VideoAds.getInstance(context);
			AccountManager am = AccountManager.getInstance(context);
			FANService.requestAd(requestInfo.channel, requestInfo.position, am.getTurboCode(), am.getSubscriptionCode(requestInfo.channel), context, videoAds);
		}
	}

	/**
	 * Reports completion to FAN only. Unlike recordCompletion, it leaves lastAdCompletionTime
	 * unchanged, so preroll spacing is not affected.
	 */
	public static class FANCompletionRunnable implements Runnable {
		final VideoAds owner;
		protected VideoAdRequestInfo requestInfo;
		protected Context context;
	
		public FANCompletionRunnable(VideoAds owner, VideoAdRequestInfo requestInfo, Context context) {
			this.owner = owner;
			this.requestInfo = requestInfo;
			this.context = context;
		}
	
		@Override
		public void run() {
			VideoAds videoAds = VideoAds.getInstance(context);
			AccountManager am = AccountManager.getInstance(context);
			FANService.reportAdCompleted(requestInfo.channel, requestInfo.position, am.getTurboCode(), am.getSubscriptionCode(requestInfo.channel), context, videoAds);
		}
	}
}
