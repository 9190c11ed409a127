package tv.twitch.android.util;

import android.content.Context;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import tv.twitch.android.service.VideoAdsService;
import tv.twitch.android.service.receivers.VideoAdsPlaylistReceiver;
import tv.twitch.android.service.receivers.VideoAdsReceiver;
import tv.twitch.android.util.VAST.Ad;
import tv.twitch.android.util.VAST.Ad$Listener;
import tv.twitch.android.util.VAST.LinearCreative;

/**
 * Drives one ad break: loads single ads or grouped playlists, picks playable creatives and fires
 * VAST tracking.
 */
public class VideoAds$VideoAdsManager implements VideoAdsPlaylistReceiver.Listener, VideoAdsReceiver.Listener, Ad$Listener, VideoAds$VideoAdsPlayerCallbacks {
	
	private VideoAds$VideoAdsPlayer player;
	private VideoAds$VASTAdState state;
	private VideoAds$VideoAdRequestInfo requestInfo;
	private VideoAds$VideoProgressThread progressThread;
	private Context context;
	public LinearCreative currentCreative;
	private int lastProgress;
	private int[] quartileOffsets;
	private boolean playing;
	private boolean started;
	private long lastProgressTime;
	private List adGroups;
	private int adIndex;
	private int groupIndex;
	private Set playedAds;
	final VideoAds owner;
	
	public VideoAds$VideoAdsManager(VideoAds owner, VideoAds$VideoAdRequestInfo requestInfo) {
		this.owner = owner;
		this.state = VideoAds$VASTAdState.NOT_READY;
		this.requestInfo = requestInfo;
		// Index -1 means no current ad; advanceAd starts the group at 0.
		this.adIndex = -1;
		this.groupIndex = -1;
		this.quartileOffsets = null;
		this.currentCreative = null;
		this.playing = false;
		this.started = false;
		this.playedAds = new HashSet();
	}
	
	private void fireTrackingEvent(String eventName) {
		if(this.currentCreative != null) {
			Logger.logDebug(String.format("Hitting VAST tracking endpoints for: %s", eventName));
			hitTrackingUrls((List) this.currentCreative.getTrackingEvents().get(eventName));
		}
	}
	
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
	 * Scans from the current group onward, each group from its start, skipping ads already played;
	 * resets both indexes to -1 when nothing is left.
	 */
	private Ad findNextReadyAd() {
		this.adIndex = 0;
		while(this.groupIndex < this.adGroups.size()) {
			while(this.adIndex < ((List)this.adGroups.get(this.groupIndex)).size()) {
				Ad ad = (Ad)((List)this.adGroups.get(this.groupIndex)).get(this.adIndex);
				if(ad.getState() == VideoAds$VASTAdState.READY && !this.playedAds.contains(ad.getId())) {
					// getCurrentAd reads the indexes just set, so it refers to the ad being
					// returned.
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
	 * Quartile offsets are cleared so they are rebuilt from the new creative's duration.
	 */
	private void startProgressThread() {
		if(this.progressThread == null) {
			this.quartileOffsets = null;
			this.lastProgressTime = new Date().getTime();
			this.progressThread = new VideoAds$VideoProgressThread(owner, player, this);
			this.progressThread.start();
		}
	}
	
	/**
	 * Blocks until the thread's looper exits, so no tick arrives after this returns.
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
		state = VideoAds$VASTAdState.ERROR;
		if(player != null) {
			player.onAdsError(this);
		}
	}
	
	@Override
	public void onProgress(int position, int duration) {
		boolean progressFired = false;
		Date d = new Date();
		
		// Updates with a negative position or non-positive duration are ignored.
		if(0 <= position && 0 < duration) {
			if(this.quartileOffsets == null) {
				this.quartileOffsets = new int[3];
				// For a 60 s duration the offsets are 15, 30 and 45.
				this.quartileOffsets[0] = (int) ((float)duration / 4.0);
				this.quartileOffsets[1] = (int) ((float)duration / 2.0);
				this.quartileOffsets[2] = (int) ((float)duration * 0.75);
				this.lastProgress = 0;
			}
			
			// Only forward progress counts; a jump across several offsets fires each event once.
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
		
		// Seven seconds without forward progress while playing is treated as a pause, which ends
		// the ad.
		if(progressFired) {
			this.lastProgressTime = d.getTime();
		} else if(this.playing && (d.getTime() - this.lastProgressTime) >= 7000) {
			// No progress for seven seconds while playing: treat the ad as paused.
			onAdPaused();
		}
	}
	
	public void load(Context context, VideoAds$VideoAdsPlayer player) {
		this.player = player;
		this.context = context;
		
		// If this is a midroll, the listener is for a list
		if(requestInfo.position == VideoAds$VASTAdPosition.MIDROLL) {
			VideoAdsService.requestAdForInfo(this.requestInfo, context, (VideoAdsPlaylistReceiver.Listener)this);
		} else {
			VideoAdsService.requestAdForInfo(this.requestInfo, context, (VideoAdsReceiver.Listener)this);
		}
	}
	
	@Override
	public void onPlaylistLoaded(List adGroups) {
		this.adGroups = adGroups;
		this.updateState();
		
		// Ads still not ready after the state update: start loading them
		if(this.state == VideoAds$VASTAdState.NOT_READY && this.context != null) {
			Iterator it = this.adGroups.iterator();
			while(it.hasNext()) {
				Iterator it2 = ((List)it.next()).iterator();
				while(it2.hasNext()) {
					Ad ad = (Ad)it2.next();
					if(ad.getState() == VideoAds$VASTAdState.NOT_READY) {
						ad.load(this.context, this);
					}
				}
			}
		}
	}
	
	@Override
	public void onAdReceived(Ad ad) {
		this.updateState();
		
		// If this is not yet ready, start loading it
		if(ad.getState() == VideoAds$VASTAdState.NOT_READY && this.context != null) {
			ad.load(this.context, this);
		}
	}
	
	@Override
	public void onPlaylistError() {
		state = VideoAds$VASTAdState.ERROR;
		if(player != null) {
			player.onAdsError(this);
		}
	}
	
	@Override
	public void onAdsLoaded(List ads) {
		Logger.logDebug(String.format("AdsManager received %d ads", ads.size()));
		this.adGroups = new ArrayList();
		adGroups.add(ads);
		this.updateState();
		
		// Ads still not ready after the state update: start loading them
		if(this.state == VideoAds$VASTAdState.NOT_READY && this.context != null) {
			Iterator it = ((List)this.adGroups.get(0)).iterator();
			while(it.hasNext()) {
				Ad ad = (Ad)it.next();
				if(ad.getState() == VideoAds$VASTAdState.NOT_READY) {
					ad.load(this.context, this);
				}
			}
		}
	}
	
	/**
	 * Decides only once no ad is NOT_READY: READY if any is ready, otherwise ERROR; the player is
	 * told only on a change.
	 */
	protected void updateState() {
		VideoAds$VASTAdState prevState = this.state;
		
		// Look through the ad groups to see what our current status is. If any of our results are NOT_READY
		// nothing to propagate. If at least one is READY, then we can start playing.
		boolean ready = false;
		Iterator it = adGroups.iterator();
		while(it.hasNext()) {
			Iterator it2 = ((List)it.next()).iterator();
			while(it2.hasNext()) {
				Ad ad = (Ad)it2.next();
				if(ad.getState() == VideoAds$VASTAdState.NOT_READY)
					return;
				else if(ad.getState() == VideoAds$VASTAdState.READY)
					ready = true;
			}
		}
		
		// If we get here, and we don't have any ads ready, let's return a failure
		this.state = ready ? VideoAds$VASTAdState.READY : VideoAds$VASTAdState.ERROR;
		
		// If we have changed our state, notify the player for a ready/error VAST response
		if(this.player != null && this.state != prevState) {
			if(this.state == VideoAds$VASTAdState.READY) {
				// A ready state without a creative that has playable files is reported as an
				// error.
				this.advanceAd();
				if(this.currentCreative != null) {
					this.player.onAdsReady(this);
				} else {
					this.state = VideoAds$VASTAdState.ERROR;
					this.player.onAdsError(this);
				}
			} else {
				this.player.onAdsError(this);
			}
		}
	}
	
	public VideoAds$VideoAdRequestInfo getRequestInfo() {
		return this.requestInfo;
	}
	
	/**
	 * Null when the indexes are unset or out of range.
	 */
	public Ad getCurrentAd() {
		return (this.adIndex < 0 || this.groupIndex < 0 ||
				this.groupIndex >= adGroups.size() || this.adIndex >= ((List)adGroups.get(this.groupIndex)).size()) ? null :
			(Ad)((List)adGroups.get(this.groupIndex)).get(this.adIndex);
	}
	
	public void playCurrentCreative() {
		if(currentCreative != null) {
			player.playCreative(currentCreative, this);
		}
	}
	
	/**
	 * Moves to the next group and takes the first ready, unplayed ad whose first creative has
	 * playable media; currentCreative is null when none is found.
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
	 * Fires close only if playback started, then drops player and context so late callbacks do
	 * nothing.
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
		lastProgressTime = new Date().getTime();
		playing = true;
		fireTrackingEvent("resume");
	}

	@Override
	public void onAdPaused() {
		playing = false;
		// Stopping the thread here also ends the stall check, since progress comes from that
		// thread.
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
