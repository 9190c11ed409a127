/*
 * Drives a video player, chat pane, VOD metadata pane and system bar for either a live channel or
 * a recorded video, switching between them by player mode and screen orientation. setStream,
 * setChannel and setVodAndChannel store the models and call restart, which clears per-channel
 * flags and hands off to updatePlayerState. Once initViews has set viewsReady, updatePlayerState
 * pushes the channel to the widgets, requests the manifest through ChannelLoader, tries the
 * preroll and restarts stream polling. setPlayerMode and updateLayout decide which panes show and
 * how large the player is, and startChromecast moves playback to a Cast device by building media
 * info and a new remote-control fragment. Listeners are registered in onAttach and removed in
 * onDetach, and the idle and chat timers are cancelled in onPause.
 */
package tv.twitch.android.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.ActionBarActivity;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.common.images.WebImage;
import com.google.sample.castcompanionlibrary.cast.VideoCastManager;
import com.google.sample.castcompanionlibrary.cast.player.VideoCastControllerFragment;
import com.google.sample.castcompanionlibrary.utils.Utils;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;

import org.json.JSONException;
import org.json.JSONObject;

import tv.twitch.android.Models.ChannelModel;
import tv.twitch.android.Models.ChannelPlaylists;
import tv.twitch.android.Models.ChannelPrivateMetaModel;
import tv.twitch.android.Models.ChannelViewerModel;
import tv.twitch.android.Models.Playlist;
import tv.twitch.android.Models.StreamModel;
import tv.twitch.android.Models.StreamSettings;
import tv.twitch.android.Models.VodModel;
import tv.twitch.android.api.ChannelLoader;
import tv.twitch.android.network.StreamInfoListener;
import tv.twitch.android.fragments.StreamManifestCallback;
import tv.twitch.android.apps.LandingActivity;
import tv.twitch.android.apps.TwitchApplication;
import tv.twitch.android.util.AccountLoginListener;
import tv.twitch.android.util.AccountLogoutListener;
import tv.twitch.android.util.AccountManager;
import tv.twitch.android.util.AdType;
import tv.twitch.android.util.AnalyticsTracker;
import tv.twitch.android.util.Logger;
import tv.twitch.android.viewer.R;
import tv.twitch.android.widget.ActivityButtonListener;
import tv.twitch.android.widget.AdOverlayWidget;
import tv.twitch.android.widget.BroadcastEndedWidget;
import tv.twitch.android.widget.ChatWidget;
import tv.twitch.android.widget.PlayerWidget;
import tv.twitch.android.widget.SystemBarMode;
import tv.twitch.android.widget.SystemBarWidget;
import tv.twitch.android.widget.VodMetadataWidget;
import tv.twitch.polling.StreamPollCallback;
import tv.twitch.polling.StreamPoller;

/**
 * Fragment that manages the Player + Chat combination.
 */
public class PlayerFragment extends TwitchFragment implements PlayerHost
{
	
	private AccountManager userSession;
	private AnalyticsTracker analytics;
	/**
	 * Set only by setStream and cleared by setChannel and setVodAndChannel; startChromecast reads
	 * its video height and frame rate for live casting, so a channel set alone always casts the
	 * fallback URL.
	 */
	private StreamModel stream;
	/**
	 * Most fetches and refreshes do nothing while this is null, so nothing is requested until a
	 * channel is set.
	 */
	ChannelModel channel;
	/**
	 * buildAnalyticsJson, setPlaylist with rememberSelection and startChromecast dereference this
	 * directly, so those paths need it to be set first; getPlaylists and getDefaultPlaylist fall
	 * back when it is null.
	 */
	ChannelPlaylists channelPlaylists;
	/**
	 * Null until the channel viewer request answers; restart clears it. While null, both the
	 * preroll and Cast analytics are held back.
	 */
	ChannelViewerModel channelViewer;
	VodModel vod;
	/**
	 * Compared by reference in setPlaylist, so a different object with the same name still counts
	 * as a new choice.
	 */
	private Playlist selectedPlaylist = null;
	/**
	 * Set when a viewer request is issued and cleared only by restart, so each channel gets at
	 * most one request.
	 */
	boolean viewerRequested = false;
	boolean privateMetaRequested = false;
	
	
	/**
	 * Obtained in onAttach; applyPlaylist, sendAnalytics and applyStreamSettings call it without a
	 * null check, so they rely on the fragment being attached.
	 */
	VideoCastManager castManager;
	
	// Views
	private FrameLayout playerPane;
	PlayerWidget playerWidget;
	SystemBarWidget systemBarWidget;
	ChatWidget chatWidget;
	private BroadcastEndedWidget broadcastEndedWidget;
	private VodMetadataWidget vodMetadataWidget;
	
	// Overlays
	AdOverlayWidget adOverlay;

	// Other views or app stuff
	Handler handler = new Handler();
	/**
	 * Recomputed in onCreateView and in every updateLayout; isFullscreen reads the last stored
	 * value.
	 */
	private boolean portrait = false;
    private boolean layoutDirty = false;
    /**
     * Becomes true in initViews. Until then setVod only stores the model and updatePlayerState
     * does not request a manifest.
     */
    private boolean viewsReady = false;
    /**
     * Cleared by restart and onPlaybackPaused. updatePlayerState only refreshes channel info while
     * it is false, and resumePlayback only acts while it is true.
     */
    boolean playing = false;
    
    // state of preroll
    private boolean prerollShown = false;
    
    // viewer count
    private int viewerCount = -1;
    
    // referrer for analytics
    private String referrer = null;
    private String seekPreviewUrl = null;
    
    // timer tasks and handlers
    PlayerMode mode = PlayerMode.VIDEO_AND_CHAT;
    /**
     * One-shot timer; null means no countdown is pending, which startIdleTimer relies on to avoid
     * restarting it.
     */
    private Timer idleTimer;
	Handler pollHandler = null;
	private Timer chatTimer;
	
	private StreamPoller streamPoller = null;
	/**
	 * Set to true by startStreamPolling even when no channel exists and no poller starts.
	 */
	boolean polling = false;
	/**
	 * While true, the waiting status text and incoming stream settings are suppressed, and
	 * updateLayout shows the ad overlay in non-overlay modes.
	 */
	boolean adPlaying = false;
	/**
	 * Records that the last sendAnalytics call lacked viewer data or private metadata and sent
	 * nothing.
	 */
	boolean analyticsFailed = false;
	
	// objects we want to keep around
	
	StreamInfoListener viewerCountListener = new ViewerCountListener(this);
	/**
	 * The listeners are kept as fields so the instances added in onAttach are the same ones passed
	 * to the remove calls in onDetach.
	 */
	private AccountLoginListener loginListener = new PlayerLoginListener(this);
	private AccountLogoutListener logoutListener = new PlayerLogoutListener(this);
    
    /**
     * Shared by both the VOD manifest and the live manifest requests in refreshChannelInfo.
     */
    private StreamManifestCallback manifestCallback = new StreamManifestListener(this);
    
	private StreamPollCallback pollListener = new PollListener(this);
	
	private AdOverlayListener adListener = new AdOverlayListener(this);
	private PlayerWidgetListener playerWidgetListener = new PlayerWidgetListener(this);
	private PlayPauseListener playPauseListener = new PlayPauseListener(this);
    private CastSessionListener castListener = new CastSessionListener(this);
	
	public void cancelChatTimer()
	{
		if(chatTimer != null)
		{
			// A cancelled Timer cannot schedule new tasks, so the field is nulled and
			// startChatTimer builds a fresh one.
			chatTimer.cancel();
			chatTimer.purge();
			chatTimer = null;
		}
	}
	
	/**
	 * Cancel idle timer.
	 */
	final void cancelIdleTimer()
	{
		if(idleTimer != null)
		{
			idleTimer.cancel();
			idleTimer.purge();
			idleTimer = null;
		}
	}

	/**
	 * Build the analytics object that is sent to the Cast receiver.
	 * 
	 * @return				JSON object containing analytics data.
	 */
	private JSONObject buildAnalyticsJson() throws JSONException
	{
		// Keys sent to the Cast receiver: partner defaults to false without a channel, and the
		// subscriber flag is true when the viewer has a channel subscription.
		JSONObject analyticsData = new JSONObject();
    	analyticsData.put("distinct_id", analytics.getDistinctId());
		analyticsData.put("partner", (channel != null ? channel.isPartner() : false));
		analyticsData.put("cluster", channelPlaylists.getCluster());
		analyticsData.put("chromecast_sender", "android");
		// vod_type is added only for recorded videos.
		if(vod != null)
		{
			analyticsData.put("vod_type", vod.getType().getValue());
		}
		// The subscriber, login and turbo keys are added only for a logged-in user; channelViewer
		// is dereferenced here, so callers check it first.
		if(userSession.isLoggedIn())
		{
			analyticsData.put("subscriber", (channelViewer.getChansub() != null));
			analyticsData.put("login", userSession.getLogin());
			analyticsData.put("turbo", userSession.isTurbo());
		}
    	return analyticsData;
	}

	final void sendAnalytics()
	{
		try
		{
	    	// If either input is missing, both fetches are issued (each skips itself when already
	    	// cached or in flight) and nothing is sent yet.
	    	if(getChannelPrivateMeta() == null || channelViewer == null)
	    	{
	    		analyticsFailed = true;
	    		fetchPrivateMeta();
	    		fetchChannelViewer();
	    		return;
	    	}
	    	analyticsFailed = false;
	        // The analytics object is wrapped under an "analytics" key before being sent as a data
	        // message.
	        JSONObject jsonObj2 = new JSONObject().put("analytics", buildAnalyticsJson());
    		castManager.sendDataMessage(jsonObj2.toString());
		}
		catch(Exception e)
		{
		}
	}
	
	/**
	 * Start the idle timer if it is not already running.
	 */
	final void startIdleTimer()
	{
		// The null check means repeated calls do not push the deadline back; the task fires once
		// after 3 * 60 * 1000 = 180000 ms.
		if(idleTimer == null)
		{
			idleTimer = new Timer();
			idleTimer.schedule(new IdleTimerTask(this), (3 * 60 * 1000));
		}
	}
	
	/**
	 * Request the stream or VOD manifest and update displayed information.
	 */
	private void refreshChannelInfo()
	{
		if (this.channel != null)
		{
			FragmentActivity activity = getActivity();
			if(activity != null)
			{
				systemBarWidget.onActivityResumed(activity);
				// A VOD asks for its manifest by video id; a live channel asks by channel name.
				if(vod != null)
				{
					ChannelLoader.getInstance(activity).fetchVodManifest(vod.getVodId(), AccountManager.getInstance(activity), manifestCallback);
				}
				else
				{
					requestStreamManifest(this.channel.getName(), manifestCallback);
				}
				// Called after every refresh because the preroll waits for data that may only now
				// have arrived.
				maybeShowPreroll();
			}
		}
	}

	/**
	 * Async call to request stream manifest.  Set manifestCallback to receive the response.
	 * 
	 * @param channelName			Channel name to request
	 */
	private void requestStreamManifest(String channelName, StreamManifestCallback manifestCallback)
	{
		Logger.debug("Requesting stream manifest");
		FragmentActivity activity = getActivity();
		// The status text is skipped during an ad so it does not cover the ad.
		if(!adPlaying)
		{
			playerWidget.showStatus(getActivity(), "WaitingForStreamUrl");
		}
		ChannelLoader.getInstance(activity).fetchStreamManifest(channelName, AccountManager.getInstance(activity), manifestCallback);
		// Only a LandingActivity supplies a user name, so stream requests are tracked only there.
		if(activity instanceof LandingActivity)
		{
			analytics.trackStreamRequest(channelName, vod, ((LandingActivity) activity).getUsername());
		}
	}

	/**
	 * Restart player state for a new channel.
	 */
	private void restart(boolean includeIdleTimer)
	{
		// Clearing these flags lets the preroll show and the manifest, viewer data and private
		// metadata load again for the new channel.
		prerollShown = false;
	    playing = false;
	    viewerRequested = false;
	    privateMetaRequested = false;
	    channelViewer = null;
	    // Cancelling first nulls the timer, so startIdleTimer then starts a fresh three-minute
	    // countdown for the new channel.
	    cancelIdleTimer();
	    if(includeIdleTimer)
	    	startIdleTimer();
	    fetchPrivateMeta();
	    // The same flag decides stream polling: setStream and setChannel pass true for live
	    // playback, setVodAndChannel passes false.
	    updatePlayerState(includeIdleTimer);
	}
    
    /**
     * Update the active channel.
     */
    private void updatePlayerState(boolean startStreamPolling)
    {
    	FragmentActivity activity = getActivity();
    	// The older player screen (TwitchPlayerActivity) has no chat user name of its own.
    	if(activity != null)
    	{
			String username = activity instanceof LandingActivity ? ((LandingActivity) activity).getUsername() : null;
    		if(playerWidget != null)
    		{
    			playerWidget.setChannel(this.channel);
    			playerWidget.setPlaybackSessionID(username);
    		}
    		if(systemBarWidget != null)
    			systemBarWidget.setChannel(this.channel);
    		// Chat connects only for live playback.
    		if(vod == null && chatWidget != null)
    			initChat();
    		// Hides the ended notice that onPlaybackPaused may have shown for the previous
    		// channel.
    		if(broadcastEndedWidget != null)
				broadcastEndedWidget.setVisibility(View.GONE);
    		
    		// Skipped while views are missing or playback is running; initViews calls this again
    		// once the views are ready.
    		if(viewsReady && !playing && channel != null)
    		{
    			refreshChannelInfo();
    			// Stopping first matters because startStreamPolling keeps a running poller, which
    			// would still be watching the previous channel's name.
    			stopStreamPolling();
    			if(startStreamPolling)
    				startStreamPolling();
    		}
    	}
    }
    

	final void onCastStopped(FragmentActivity activity)
	{
		// Leaving Cast returns to video with chat, and the volume keys go back to the music stream
		// that startChromecast had replaced.
		setPlayerMode(PlayerMode.VIDEO_AND_CHAT);
		if(vod != null)
		{
			systemBarWidget.resetVodState();
		}
		removeCastFragment(activity);
		activity.setVolumeControlStream(AudioManager.STREAM_MUSIC);
		// Local playback restarts from a freshly requested manifest, and polling resumes.
		refreshChannelInfo();
		startStreamPolling();
	}

	/**
	 * Perform cleanup of media player.
	 */
	final void onPlaybackPaused()
	{
		if(playerWidget != null)
			playerWidget.stopPlayback();
		playing = false;
		cancelIdleTimer();
		// The ended notice stays visible until updatePlayerState hides it for the next channel.
		if(broadcastEndedWidget != null)
			broadcastEndedWidget.setVisibility(View.VISIBLE);
	}
	
	private void fetchPrivateMeta()
	{
		// Nothing is requested once the channel model already holds its private metadata.
		if(this.channel != null && getChannelPrivateMeta() == null)
		{
			FragmentActivity activity = getActivity();
			// The requested flag keeps repeated calls from issuing duplicate requests while one is
			// in flight; restart clears it for the next channel.
			if(activity != null && channel != null && !privateMetaRequested)
			{
				PrivateMetaListener listener = new PrivateMetaListener(this);
				privateMetaRequested = true;
				ChannelLoader.getInstance(getActivity()).fetchPrivateMeta(this.channel.getName(), listener);
			}
		}
	}
	
	/**
	 * Request channel viewer data.
	 */
	final void fetchChannelViewer()
	{
		if(channelViewer == null)
		{
			FragmentActivity activity = getActivity();
			// The requested flag prevents duplicate in-flight requests; the listener is given the
			// activity as well as this fragment.
			if(activity != null && this.channel != null && !viewerRequested)
			{
				ChannelViewerListener listener = new ChannelViewerListener(this, activity);
				AccountManager accountManager = AccountManager.getInstance(activity);
				viewerRequested = true;
				ChannelLoader.getInstance(getActivity()).fetchChannelViewer(this.channel.getName(), accountManager, listener);
			}
		}
	}

	final ChannelPrivateMetaModel getChannelPrivateMeta()
	{
		return channel != null ? channel.getPrivateMeta() : null;
	}
	
	/**
	 * Show the preroll ad once viewer data and private metadata are available.
	 */
	final void maybeShowPreroll()
	{
		// After a preroll has been shown, later calls do nothing until restart clears the flag.
		if(!prerollShown)
		{
			// Both fetches are issued before the check, so an early call starts loading and a
			// later call, for instance from refreshChannelInfo, can show the ad.
			fetchChannelViewer();
			fetchPrivateMeta();
	    	// Returning without setting prerollShown leaves the preroll pending; overlay mode also
	    	// defers it.
	    	if(channelViewer == null || getChannelPrivateMeta() == null || mode == PlayerMode.OVERLAY)
	    		return;
			playerWidget.showAd(AdType.PREROLL, 30, getChannelPrivateMeta(), castManager);
			prerollShown = true;
		}
	}
	
	/**
	 * Set the viewer count.
	 * 
	 * @param count			The number of viewers
	 */
	public void setViewerCount(int count)
	{
		// Stored so initViews can replay it onto widgets created later; it stays -1 until a count
		// is known.
		viewerCount = count;
		if(playerWidget != null)
			playerWidget.setViewerCount(count);
		FragmentActivity activity = getActivity();
		if(systemBarWidget != null && activity != null)
			systemBarWidget.setViewCount(activity, viewerCount);
	}
	
	@Override
	protected void initViews()
	{
		Activity activity = getActivity();
		View view = getView();
		
		// Player card
		playerPane = (FrameLayout) view.findViewById(R.id.player_pane);
		playerWidget = (PlayerWidget) view.findViewById(R.id.player);
		playerWidget.setListener(playerWidgetListener);
        playerWidget.setReferrer(referrer);
		adOverlay = (AdOverlayWidget) view.findViewById(R.id.ad_overlay);
		adOverlay.setListener(adListener);
		broadcastEndedWidget = (BroadcastEndedWidget) view.findViewById(R.id.broadcast_ended);

		// Other views
		systemBarWidget = (SystemBarWidget) view.findViewById(R.id.system_bar);
		systemBarWidget.setConfigurablePlayer(this);
		// Attempt to propagate button listeners
		if(getParentFragment() instanceof ActivityButtonListener)
			systemBarWidget.setActivityButtonListener((ActivityButtonListener) getParentFragment());
		chatWidget = (ChatWidget) view.findViewById(R.id.chat_pane);
		vodMetadataWidget = (VodMetadataWidget) view.findViewById(R.id.vod_metadata_pane);
		activity.setVolumeControlStream(AudioManager.STREAM_MUSIC);
		// Must be set before setVod, whose view updates are skipped while viewsReady is false;
		// this call replays the VOD set before the views existed.
		viewsReady = true;
		setVod(vod);
		updateLayout();
		if(vod == null)
		{
			systemBarWidget.showViewCountText();
			setViewerCount(viewerCount);
		}
		if(channel != null)
		{
			// Polling starts only for live playback, since vod == null is passed.
			updatePlayerState(vod == null);
		}
	}
	
	/**
	 * Remove the Cast remote control.
	 */
	public void removeCastFragment(FragmentActivity activity)
	{
        // The remote control is found by the "CastFragment" tag that startChromecast uses when
        // adding it.
        VideoCastControllerFragment fragment = (VideoCastControllerFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("CastFragment");
        if (fragment != null) {
            try
            {
                // commitAllowingStateLoss lets the removal go through after the activity saved its
                // state; an IllegalStateException is ignored, leaving the fragment in place.
                activity.getSupportFragmentManager()
                .beginTransaction()
                .remove(fragment)
                .commitAllowingStateLoss();
            }
            catch (IllegalStateException e){}
        }
	}
	
	/**
	 * Replace the current stream and start polling.
	 * 
	 * @param stream	A stream object that will become the new channel for poller
	 */
	public void setStream(StreamModel stream)
	{
		// setVod(null) runs before restart so the widgets switch back to live mode before the new
		// channel is pushed to them.
		this.stream = stream;
		this.channel = stream.getChannel();
		setViewerCount(this.stream.getViewers());
		if(systemBarWidget != null)
			systemBarWidget.showViewCountText();
		setVod(null);
		restart(true);
	}

	/**
	 * Play a channel's live stream (the older player screen gives the channel alone).
	 */
	public void setChannel(ChannelModel channel)
	{
		this.channel = channel;
		this.stream = null;
		setVod(null);
		restart(true);
	}

	public void setReferrer(String referrer)
	{
		this.referrer = referrer;
	}

	/** Video filling a landscape screen. */
	public boolean isFullscreen()
	{
		// Example: landscape in VIDEO_AND_CHAT gives true, while portrait, or any other mode,
		// gives false.
		return !portrait && mode == PlayerMode.VIDEO_AND_CHAT;
	}

	/** The volume keys bring the sound back if it was muted. */
	public void onVolumeKeyPressed()
	{
		if(playerWidget != null)
			playerWidget.getPlayer().setMuted(false);
	}

	/** Focus back on the window (a dialog or the notification shade closed): playback goes on. */
	public void setWindowFocused(boolean focused)
	{
		if(focused && playerWidget != null)
			resumePlayback();
	}

	/**
	 * Load a video model to playback.  If a channel is already loaded, no additional info
	 * is needed.
	 * 
	 * @param vod			VOD model to load
	 */
	public void setVod(VodModel vod)
	{
		this.vod = vod;

		// Without views or a channel this only stores the model; initViews calls setVod again to
		// apply it.
		if(viewsReady && this.channel != null)
		{
			systemBarWidget.resetVodState();
			if(this.vod != null)
			{
				vodMetadataWidget.bindVod(this.vod, this.channel);
				systemBarWidget.setPlayPauseButtonListener(playPauseListener);
				systemBarWidget.setOverlayText("");
				// The video timer is wired only when the parent fragment is a
				// VideoControllerFragment.
				if(getParentFragment() instanceof VideoControllerFragment)
					systemBarWidget.setVodTimerListener((VideoControllerFragment) getParentFragment());
				playerWidget.setVod(this.vod);
			}
			else
			{
				playerWidget.setVod(null);
				vodMetadataWidget.bindVod(null, null);
				systemBarWidget.setPlayPauseButtonListener(null);
				systemBarWidget.setVodTimerListener(null);
			}
			updateLayout();
		}
	}
	
	/**
	 * Load a video model and its channel for playback.
	 * 
	 * @param vod			VOD model to load
	 */
	public void setVodAndChannel(VodModel vod, ChannelModel channel)
	{
		this.channel = channel;
		this.stream = null;
		setVod(vod);
		// Passing false skips the idle timer and stream polling, which only apply to live
		// channels.
		restart(false);
	}
	
	/**
	 * Start polling for stream status.
	 */
	final void startStreamPolling()
	{
		polling = true;
		// Polling needs the channel name, so nothing starts without a channel.
		if(channel == null)
			return;
		// A new poller is built only when none exists or the old one has stopped, so repeated
		// calls keep a single poller.
		if(streamPoller == null || !streamPoller.isRunning())
		{
			streamPoller = new StreamPoller(channel.getName(), pollListener);
			streamPoller.start();
		}
	}
	
	/**
	 * Stop polling for stream status.
	 */
	private void stopStreamPolling()
	{
		polling = false;
		if(streamPoller != null)
		{
			streamPoller.stopPolling();
			streamPoller = null;
		}
	}

	/**
	 * Select a playlist, optionally remembering the choice in the preferences.
	 */
	public void setPlaylist(Playlist playlist, boolean rememberSelection)
	{
		Activity activity = getActivity();
		if(activity != null && playlist != null)
		{
			// Re-selecting the same object is a no-op, and selecting a playlist never starts it;
			// playback changes through applyPlaylist.
			if(selectedPlaylist == null || selectedPlaylist != playlist)
			{
				selectedPlaylist = playlist;
				// The default playlist is never saved, so only non-default choices persist under
				// the "playlistName" key in the activity's private preferences.
				if(rememberSelection && selectedPlaylist != channelPlaylists.getDefaultPlaylist())
				{	
					SharedPreferences prefs = activity.getPreferences(Activity.MODE_PRIVATE);
					SharedPreferences.Editor editor = prefs.edit();
					editor.putString("playlistName", playlist.getName());
					editor.commit();
				}
			}
		}
	}

	/**
	 * Apply stream settings to the player.
	 */
	@Override
	public void applyStreamSettings(StreamSettings settings)
	{
		Logger.debug("Applying stream settings");
    	try
    	{
	    	// Settings are ignored while media is loaded on a Cast device; if the query throws,
	    	// the settings are applied anyway.
	    	if(castManager.isRemoteMediaLoaded())
	    		return;
    	}
    	catch(Exception e){}
    	
		// Ignore stream settings if ad is in progress
		if(!adPlaying)
		{
			// setPlayerMode then applies the chosen playlist in the video and audio modes.
			if(settings.playlist != null)
				setPlaylist(settings.playlist, true);
			setPlayerMode(settings.mode);
		}
	}

	/**
	 * Change the player aspect ratio based on the given parameters.
	 */
	public void setPlayerMode(PlayerMode mode)
	{
		Activity activity = this.getActivity();
		if(activity != null)
		{
			// The mode is stored before the switch, so the early returns below keep the new mode
			// without updating widgets, layout or parent padding.
			this.mode = mode;
			switch(mode)
			{
			case VIDEO_AND_CHAT:
	    		playerWidget.setAllowBackgroundPlayback(false);
				applyPlaylist();
				systemBarWidget.setMode(SystemBarMode.VIDEO);
				if(vod == null)
				{
					systemBarWidget.showViewCountText();
				}
				break;
			case AUDIO_AND_CHAT:
				// Background playback is allowed only in audio mode, so sound can continue off
				// screen.
				playerWidget.setAllowBackgroundPlayback(true);
				systemBarWidget.setOverlayText(activity.getString(R.string.audio_only_label));
				applyPlaylist();
				systemBarWidget.setMode(SystemBarMode.CHAT_ONLY);
				break;
			case CHAT_ONLY:
				// Switching to chat-only or Cast is refused while an ad plays, so the ad is not
				// stopped here.
				if(playerWidget.getIsAdPlaying())
					return;
				playerWidget.setAllowBackgroundPlayback(false);
				systemBarWidget.setOverlayText(activity.getString(R.string.chat_only_label));
				playerWidget.stopPlayback();
				systemBarWidget.setMode(SystemBarMode.CHAT_ONLY);
				break;
			case CHROMECAST:
				if(playerWidget.getIsAdPlaying())
					return;
				playerWidget.setAllowBackgroundPlayback(false);
				systemBarWidget.setOverlayText(activity.getString(R.string.chat_only_label));
				playerWidget.stopPlayback();
				systemBarWidget.setMode(SystemBarMode.CHAT_ONLY);
				break;
			case OVERLAY:
				playerWidget.setAllowBackgroundPlayback(false);
				systemBarWidget.setMode(SystemBarMode.OVERLAY);
				break;
			default:
				break;
			}
			updateLayout();
			// The parent fragment adjusts its padding to the new layout.
			if(this.getParentFragment() != null && this.getParentFragment() instanceof VideoControllerFragment)
				((VideoControllerFragment) this.getParentFragment()).updateContentPadding();
		}
	}

	/**
	 * Determine if a given resolution can be played.
	 * 
	 * @param videoHeight
	 *            The height of the video stream
	 * @param averageFps
	 *            The average framerate of the stream
	 */
	public boolean isQualityAllowed(int videoHeight, double averageFps)
	{
		boolean result;
		// Examples: 1440 lines is refused; 1080 at 60 fps is refused but 1080 at 30 fps is
		// allowed; 720 at 60 fps is allowed but 720 at 61 fps is refused.
		if(videoHeight > 1080)
			result = false;
		else if(videoHeight > 720) // 1080 and below
			result = !(averageFps > 30);
		else
			result = !(averageFps > 60);
		return result;
	}
	
	/**
     * Update layout and size of video player based on size & orientation of
     * the layout.
     */
	@Override
    protected void updateLayout()
    {
		Activity activity = getActivity();
		if(activity != null)
		{
			portrait = getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
	        // VOD metadata shows in portrait outside overlay mode, and always while casting.
	        boolean showVodMetadataWidget = vod != null && ((mode != PlayerMode.OVERLAY && portrait) || mode == PlayerMode.CHROMECAST);
	        // Chat is live-only and hidden in overlay mode; in landscape it shows only in the
	        // chat-only, Cast and audio modes, where the video is hidden.
	        boolean showChatWidget = vod == null && (mode != PlayerMode.OVERLAY && (portrait || mode == PlayerMode.CHAT_ONLY || mode == PlayerMode.CHROMECAST || mode == PlayerMode.AUDIO_AND_CHAT));
	        // The player shows only in video mode and overlay mode.
	        boolean showPlayerWidget = (mode == PlayerMode.VIDEO_AND_CHAT || mode == PlayerMode.OVERLAY);
	        
	        // Show chat view
	        if(showChatWidget)
	        {
	            chatWidget.setVisibility(View.VISIBLE);
	        }
	        // Hide chat view
	        else
	        {
	            // The chat widget is told it is hidden before its visibility changes.
	            chatWidget.onHidden();
	            chatWidget.setVisibility(View.GONE);
	        }
	        
	        // Show VOD metadata view
	        if(showVodMetadataWidget)
	        	vodMetadataWidget.setVisibility(View.VISIBLE);
	        else
	        	vodMetadataWidget.setVisibility(View.GONE);

	        // Show player
	        if(showPlayerWidget)
	        {
	            // Action-bar styling changes only on a hidden-to-visible transition, so repeated
	            // calls do not reset it; the activity must be an ActionBarActivity.
	            if(playerWidget.getVisibility() == View.GONE)
	            {
	                // Show player widget
	                playerWidget.setVisibility(View.VISIBLE);
	                systemBarWidget.onActivityResumed(activity);
					((ActionBarActivity)activity).getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.player_actionbar_background));
					((ActionBarActivity)activity).supportInvalidateOptionsMenu();
	            }
	            
                if(mode != PlayerMode.OVERLAY)
                {
                    WindowManager windowManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
                    Display display = windowManager.getDefaultDisplay();
                    Point screenSize = new Point();
					display.getSize(screenSize);
					
					// 16:9 player matching the screen width in portrait, full pane in landscape
	                if(portrait)
	                {
						// A 16:9 box at screen width: 1080 px wide gives 1080 / 1.777… = 607.5,
						// truncated to 607 px high.
						int h = (int) (screenSize.x / (16.0f / 9.0f));
						playerPane.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, h));
						
	                }
	                else
	                {
						playerPane.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	                }
					
					if(adPlaying)
							adOverlay.setVisibility(View.VISIBLE);
                }
                else
                {
					// small 16:9 overlay player
					int overlayHeight = (int)(80.0f * getResources().getDisplayMetrics().density);
					// 80 dp at density 2.0 gives 160 px high and (16 / 9) * 160 = 284.4, truncated
					// to 284 px wide; the ad overlay is hidden in this small player.
					int overlayWidth = (int)((16.0f / 9.0f) * overlayHeight);
					playerPane.setLayoutParams(new LinearLayout.LayoutParams(overlayWidth, overlayHeight));
					adOverlay.setVisibility(View.GONE);
                }
	        }
	        // Hide player
	        else
	        {
	            if(playerWidget.getVisibility() == View.VISIBLE)
	            {
	                // Hide player widget
	            	playerWidget.setVisibility(View.GONE);
					// The pane shrinks to its content and the action bar returns to the solid
					// purple colour.
					playerPane.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
					((ActionBarActivity)activity).getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.twitch_purple)));
					((ActionBarActivity)activity).supportInvalidateOptionsMenu();
	            }
	        }

	        // Explicitly fire drawing update
	        activity.getWindow().getDecorView().invalidate();
	        activity.getWindow().getDecorView().requestLayout();
	        
	        // When set, the system bar is refreshed once and the flag is cleared.
	        if(layoutDirty)
	        {
	        	layoutDirty = false;
	        	systemBarWidget.onActivityResumed(activity);
	        }
	        
	        super.updateLayout();
		}
    }
	
	/**
	 * Start or resume Chromecast playback and switch to Chromecast mode.
	 */
	public void startChromecast(FragmentActivity activity)
	{
		// Casting needs a channel, a selected playlist and a Cast manager; otherwise nothing
		// changes, not even the mode.
		if(channel == null || selectedPlaylist == null)
			return;
		if(castManager == null)
			return;
		
		// A local ad is stopped before switching, because setPlayerMode refuses the Cast mode
		// while an ad plays.
		if(playerWidget != null && playerWidget.getIsAdPlaying())
			playerWidget.stopAd(false);
			
		setPlayerMode(PlayerMode.CHROMECAST);
		// The volume keys stop being tied to the music stream while casting.
		activity.setVolumeControlStream(AudioManager.USE_DEFAULT_STREAM_TYPE);
		
    	if(vod == null)
    	{
    		String title = castManager.getDeviceName();
	    	String playingText = getResources().getString(R.string.chromecast_playing_text, title);
	    	// The device name inside the localized text is found by position so that only that
	    	// part is bold.
	    	int beginIndex = playingText.indexOf(title);
	    	int endIndex = beginIndex + title.length();
	    	Spannable styledText = new SpannableString(playingText);
			StyleSpan boldSpan = new StyleSpan(android.graphics.Typeface.BOLD);
			styledText.setSpan(boldSpan, beginIndex, endIndex, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
			systemBarWidget.setOverlayText(styledText);
    	}
    	else
    	{
			// For a VOD the system bar gets the video's playback controls bound to the player
			// widget instead of status text.
			systemBarWidget.setOverlayText("");
			systemBarWidget.resetVodState();
			systemBarWidget.bindVod(vod, playerWidget);
    	}
		
		MediaMetadata movieMetadata = new MediaMetadata(MediaMetadata.MEDIA_TYPE_MOVIE);

		if(vod == null)
		{
		    movieMetadata.putString(MediaMetadata.KEY_TITLE, channel.getDisplayName());
		    movieMetadata.putString(MediaMetadata.KEY_SUBTITLE, channel.getGame());
		}
		else
		{
			movieMetadata.putString(MediaMetadata.KEY_TITLE, vod.getTitle());
			movieMetadata.putString(MediaMetadata.KEY_SUBTITLE, "");
		}
	    movieMetadata.putString(MediaMetadata.KEY_STUDIO, "");
	    String posterUrl = channel.getLogo();
	    if(posterUrl != null)
	    {
	        movieMetadata.addImage(new WebImage(Uri.parse(posterUrl)));
	        movieMetadata.addImage(new WebImage(Uri.parse(posterUrl)));
	    }
	    
	    int videoHeight = 0;
	    double averageFps = 0.0;
	    if(this.vod != null)
	    {
		    // For a VOD, a "chunked" entry such as "1280x720" splits on "x" into two parts, and
		    // the second gives a height of 720; any other shape, or a non-number, leaves 0.
		    HashMap<String, String> resolutions = this.vod.getResolutions();
		    if(resolutions != null && resolutions.containsKey("chunked"))
		    {
		    	String[] dims = resolutions.get("chunked").split("x");
		        if(dims.length == 2)
		        {
		        	try
		        	{
		            videoHeight = Integer.parseInt(dims[1]);
		        	}
		        	catch(NumberFormatException e){}
		        }
		    }
	        // Get best average FPS if possible
		    HashMap<String, Double> fps = this.vod.getFps();
	        if(fps != null && fps.containsKey("chunked"))
	        {
	            averageFps = fps.get("chunked");
	        }
	    }
	    else if(stream != null)
	    {
		    videoHeight = stream.getVideoHeight();
		    averageFps = stream.getAverageFps();
	    }
	    String playlistUrl;
	    // Both values must be known and allowed: 720 lines at 30 fps selects the best URL, while a
	    // zero height or frame rate falls back.
	    if(videoHeight > 0 && averageFps > 0 && isQualityAllowed(videoHeight, averageFps))
	    {
	        playlistUrl = channelPlaylists.getBestUrl();
	    }
	    else
	    {
	    	playlistUrl = channelPlaylists.getFallbackUrl();
	    }

    	boolean switchingAssets = true;
	    
    	// determine if we can simply resume or if we need to reload the media
    	boolean cannotResume = true;
    	try
    	{
    		MediaInfo mediaInfo = castManager.getRemoteMediaInformation();
    		JSONObject customData = mediaInfo.getCustomData();
			if(customData.has("vod_id"))
			{
				// A loaded VOD is resumable only if the current asset is a VOD with the same id.
				cannotResume = vod == null || !customData.getString("vod_id").equals(vod.getVodId());
				if(!cannotResume)
					switchingAssets = false;
			}
			else
			{
	    		String channelName = customData.has("channel") ? customData.getString("channel") : null;
				// A loaded live stream is resumable only if the current asset is live and the
				// channel names match.
				cannotResume = vod != null || channelName == null || !channelName.equals(channel.getName());
				if(!cannotResume)
					switchingAssets = false;
			}
    	}
    	catch(Exception e)
    	{
    		cannotResume = true;
    	}
	    
	    try
	    {
		    JSONObject customData = new JSONObject();
		    customData.put("channel", channel.getName());
		    if(vod != null)
		    {
				customData.put("vod_id", vod.getVodId());
				customData.put("views", vod.getViews());
		    }

    		// attach analytics when new media has to be loaded
		    if(cannotResume)
			{
		    	if(getChannelPrivateMeta() == null || channelViewer == null)
		    	{
		    		sendAnalytics();
		    	}
		    	else
		    	{
			    	customData.put("analytics", buildAnalyticsJson());
		    	}
		    }
		    
		    // Recorded videos are sent as buffered media, and live channels as live streams.
		    int streamType = vod != null ? MediaInfo.STREAM_TYPE_BUFFERED : MediaInfo.STREAM_TYPE_LIVE;
		    MediaInfo mediaInfo = new MediaInfo.Builder(playlistUrl)
		            .setContentType("application/x-mpegurl")
		            .setStreamType(streamType)
		            .setMetadata(movieMetadata)
		            .setCustomData(customData)
		            .build();
			
		    // find any existing remote control
			VideoCastControllerFragment castFragment = (VideoCastControllerFragment) activity.getSupportFragmentManager().findFragmentByTag("CastFragment");
			// Any existing remote control is removed and the reference cleared, so a fresh one is
			// always added with the new media.
			if(castFragment != null)
			{
				// remove the existing remote control before adding a new one
				activity.getSupportFragmentManager().beginTransaction().remove(castFragment).commit();
				castFragment = null;
			}
		    if (castFragment == null)
		    {
		        Bundle bundle = new Bundle();
		        bundle.putBundle("media", Utils.fromMediaInfo(mediaInfo));
		        bundle.putInt("startPoint", 0);
		        // The receiver is told to start playback only when switching to a different asset;
		        // for a resumable asset it is left as it is.
		        bundle.putBoolean("shouldStart", switchingAssets);
		        castFragment = VideoCastControllerFragment.newInstance(bundle);
		        activity.getSupportFragmentManager().beginTransaction().add(castFragment, "CastFragment").commit();
		    }
		    else
		    {
		    	castFragment.a();
		    }
	    }
	    catch(JSONException e){}
	}

    /* PlayerHost implementation */
	@Override
	public Playlist getSelectedPlaylist()
	{
		return selectedPlaylist;
	}
	
	/**
	 * From PlayerHost interface
	 */
	@Override
	public List getPlaylists()
	{
		// An empty list stands in when no playlists are loaded, so callers can iterate without a
		// null check.
		return channelPlaylists != null ? channelPlaylists.getPlaylists() : new ArrayList();
	}
	
	@Override
	public Playlist getDefaultPlaylist()
	{
		return channelPlaylists == null ? null : channelPlaylists.getDefaultPlaylist();
	}
	
	/** The audio-only quality of the stream, if its playlists have one. */
	@Override
	public Playlist getAudioOnlyPlaylist()
	{
		// Returns the first playlist whose quality is "audio_only", or null if none matches or no
		// playlists are loaded.
		for (Playlist playlist : (List<Playlist>) getPlaylists())
		{
			if ("audio_only".equals(playlist.getQuality()))
				return playlist;
		}
		return null;
	}

	/** A video has no chat, so only its quality can be chosen. */
	@Override
	public boolean isViewingModeLocked()
	{
		return vod != null;
	}

	/** Where seek preview images of the video are; nothing here shows them yet. */
	public void setSeekPreviewUrl(String url)
	{
		seekPreviewUrl = url;
	}

	@Override
	public boolean hasVod()
	{
		// Same test as isViewingModeLocked.
		return vod != null;
	}
	
	@Override
	public PlayerMode getPlayerMode()
	{
		return this.mode;
	}

	final void applyPlaylist()
	{
		FragmentActivity activity = getActivity();
		if(activity != null && selectedPlaylist != null)
		{
			String playlistUrl = selectedPlaylist.getUrl();
			Logger.debug(String.format("Selected playlist name: [%s] %s", playlistUrl, selectedPlaylist.getName()));
			// The system bar is refreshed before playback changes.
			systemBarWidget.onActivityResumed(activity);
	        URL url;
	        try
	        {
	        	url = new URL(playlistUrl);
	        	// Local playback starts only when no Cast device is connected and the mode is not
	        	// chat-only; a malformed URL leaves current playback untouched.
	        	if(!castManager.isConnected())
				{
					if(mode != PlayerMode.CHAT_ONLY)
					{
						playerWidget.playStream(url, selectedPlaylist.getQuality());
					}
				}
	        }
	        catch(MalformedURLException e){}
		}
	}

	public void initChat()
	{
		FragmentActivity activity = getActivity();
		if(activity != null)
		{
			if(chatWidget != null)
			{
				// Any pending chat timer is cancelled so its task does not run after this connect;
				// a new connect replaces the old one for the current channel.
				cancelChatTimer();
				// Only a LandingActivity holds a chat user name; elsewhere chat gets none.
				chatWidget.connect(channel, activity instanceof LandingActivity ? ((LandingActivity) activity).getUsername() : null);
			}
		}
	}

	public void startChatTimer()
	{
		// Replaces any pending task, so at most one five-second (5000 ms) chat timer is ever
		// pending.
		cancelChatTimer();
		chatTimer = new Timer();
		chatTimer.schedule(new ChatTimerTask(this), 5 * 1000);
	}
	
	public void resumePlayback()
	{
		// Resuming requires that playback was running and that no ad is playing.
		if(playing)
		{
			if(!playerWidget.getIsAdPlaying())
			{		
				playerWidget.resume();
			}	
		}		
	}
	
	public boolean isPlaying()
	{
		return playing;
	}
	
	@Override
    public void onAttach(Activity activity)
    {
    	super.onAttach(activity);
    	// The Cast manager and account manager are bound here, before any view exists; onDetach
    	// removes the same listeners.
    	castManager = TwitchApplication.getCastManager(activity);
    	castManager.addVideoCastConsumer(castListener);
        userSession = AccountManager.getInstance(activity);
        userSession.addLoginListener(loginListener);
        userSession.addLogoutListener(logoutListener);
        analytics = AnalyticsTracker.getInstance(activity, AccountManager.getInstance(activity));
    }
    
	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
		// Rotation changes are handled by recomputing orientation and pane sizes.
		updateLayout();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
    	// Orientation is read before the views exist so isFullscreen is right from the start.
    	portrait = getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
		return inflater.inflate(R.layout.player_fragment, container, false);	
	}
	
	@Override
	public void onDetach()
	{
		userSession.removeLoginListener(loginListener);
        userSession.removeLogoutListener(logoutListener);
        castManager.removeVideoCastConsumer(castListener);
		// Assumes initViews has run, since the player widget is released directly; polling is
		// stopped so the poller makes no further callbacks.
		playerWidget.release();
		stopStreamPolling();
		super.onDetach();
	}

	@Override
	public void onPause()
	{
		super.onPause();
		// Both timers stop while the fragment is paused; onResume restarts only the idle timer.
		cancelIdleTimer();
		cancelChatTimer();
	}

	@Override
	public void onResume()
	{
		FragmentActivity activity = this.getActivity();
		if(activity instanceof LandingActivity)
		{
			// The playback session is renamed from the current user in case the login changed
			// while paused.
			playerWidget.setPlaybackSessionID(((LandingActivity) activity).getUsername());
		}
		// The idle timer runs only for live playback; onPause had nulled it, so a fresh
		// three-minute countdown begins.
		if(this.vod == null)
			startIdleTimer();
		super.onResume();
	}
}
