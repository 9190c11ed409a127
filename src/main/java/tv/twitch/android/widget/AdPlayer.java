/*
 * Runs one ad break from start to end. request() stores the channel, position and session and asks
 * VideoAds for a manager. onAdsReady lays a new surface over the stream and starts the first
 * creative, and playCreative loads each creative's media into the single SystemPlayer. The
 * player's state changes then drive the manager's start, resume and completion events until
 * onAdFinished runs out of creatives. Every ending, whether from stop, an error or the last ad,
 * goes through endBreak. The ended flag it sets is never cleared, so this instance does nothing
 * more once its break is over.
 */
package tv.twitch.android.widget;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import tv.twitch.android.Models.ChannelModel;
import tv.twitch.android.Models.ChannelPrivateMetaModel;
import tv.twitch.android.player.MediaException;
import tv.twitch.android.player.Player;
import tv.twitch.android.player.State;
import tv.twitch.android.player.SystemPlayer;
import tv.twitch.android.util.AccountManager;
import tv.twitch.android.util.AnalyticsTracker;
import tv.twitch.android.util.Logger;
import tv.twitch.android.util.VAST.LinearCreative;
import tv.twitch.android.util.VAST.Mediafile;
import tv.twitch.android.util.VideoAds;
import tv.twitch.android.util.VideoAds.VASTAdPosition;
import tv.twitch.android.util.VideoAds.VideoAdsManager;
import tv.twitch.android.util.VideoAds.VideoAdsPlayer;

/**
 * Plays one ad break from VideoAds on a surface of its own laid over the stream's player: each
 * ad's best media file, with the overlay showing the time left and the advertiser link. The
 * manager hears start, resume, pause and completion; the overlay's listener hears when the break
 * starts playing and when it is over. Analytics hear of the opportunity, each impression and
 * advertiser taps.
 */
public class AdPlayer implements VideoAdsPlayer, Player.Listener, SurfaceHolder.Callback {
    private final Activity activity;
    private final FrameLayout container;
    private final AdOverlayWidget overlay;
    /**
     * Actions the manager schedules through postDelayed run on the main thread, whatever thread
     * asked for them.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Created once in the constructor and released in endBreak; it is never rebuilt, so a later
     * break needs a new AdPlayer.
     */
    private final Player player;
    private SurfaceView surface;
    private VideoAdsManager manager;
    private ChannelModel channel;
    private VASTAdPosition position;
    private String playSessionId;
    /**
     * True from loading a creative until it finishes or the break ends; onStateChange starts
     * playback on READY only while this is set, and uses it to tell a resume from the first start.
     */
    private boolean playing;
    /**
     * Whether the current creative has reached PLAYING; it is reset for each creative, so the
     * start event and the impression fire once per creative.
     */
    private boolean adStarted;
    /**
     * Collects adStarted over the whole break and decides whether a completion is recorded at its
     * end.
     */
    private boolean anyCompleted;
    private boolean ended;

    public AdPlayer(Activity activity, FrameLayout container, AdOverlayWidget overlay) {
        this.activity = activity;
        this.container = container;
        this.overlay = overlay;
        this.player = new SystemPlayer(activity);
        // The player's callbacks arrive in onStateChange and onError.
        player.addListener(this);
    }

    /**
     * Asks for the break; true when an ad is on its way (the stream should wait), false when the
     * viewer gets none.
     */
    public boolean request(VASTAdPosition position, int duration, ChannelModel channel, ChannelPrivateMetaModel privateMeta, String playSessionId) {
        this.channel = channel;
        this.position = position;
        // A null session id is replaced before it reaches analytics, both here and in the
        // impression tracking.
        this.playSessionId = playSessionId == null ? "" : playSessionId;
        // The opportunity is tracked before the request, so it counts even when no ad comes back;
        // channel must not be null, since its name is read here.
        analytics().trackVideoAdOpportunity(channel.getName(), channel.getGame(), position, this.playSessionId);
        // VideoAds calls back onAdsReady, onAdsError and the others on this object; a null manager
        // means no ad is coming.
        manager = VideoAds.getInstance(activity).requestAd(channel.getName(), channel.getGame(), position, duration, privateMeta, this);
        return manager != null;
    }

    /** Ends the break at once; the manager fires close for an ad that had started. */
    public void stop() {
        // endBreak returns at once after the first call, so stopping a break that is already over
        // does nothing.
        endBreak();
    }

    /** The advertiser button: click tracking, then the ad's click-through link. */
    public void openAdvertiser() {
        // The tap is ignored, with no tracking, unless there is a manager, a current creative and
        // a click-through link.
        if (manager == null || manager.getCurrentCreative() == null || manager.getCurrentCreative().getClickThrough() == null) {
            return;
        }
        // Tracking and analytics come before the link is opened, so they are recorded even when no
        // app can open it.
        manager.hitClickTrackingUrls();
        analytics().trackVideoAdClick(channel.getName(), channel.getGame(), position);
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(manager.getCurrentCreative().getClickThrough())));
        } catch (ActivityNotFoundException e) {
            Logger.debug("No app opens the advertiser link");
        }
    }

    @Override
    public void onAdsReady(VideoAdsManager manager) {
        // A break that was stopped or failed before the ads were ready shows nothing.
        if (ended) {
            return;
        }
        // A new full-size surface goes on top of the container for this break; the player gets it
        // only when surfaceCreated fires.
        surface = new SurfaceView(activity);
        surface.getHolder().addCallback(this);
        container.addView(surface, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Gives the overlay's advertiser button a way to reach openAdvertiser.
        overlay.setAdPlayer(this);
        if (channel != null) {
            overlay.setChannel(channel);
        }
        overlay.setVisibility(View.VISIBLE);
        // The player screen hears that the break has started before the first creative loads.
        if (overlay.listener != null) {
            overlay.listener.onAdStarted();
        }
        manager.playCurrentCreative();
    }

    @Override
    public void playCreative(LinearCreative creative, VideoAdsManager manager) {
        Mediafile mediafile = creative.pickBestMediaFile(activity);
        // A creative with no usable media file is treated as finished, so the manager moves on to
        // the next one.
        if (mediafile == null) {
            onAdFinished(manager);
            return;
        }
        adStarted = false;
        overlay.setCallToActionText(null);
        // The overlay takes whole seconds, for example 15500 / 1000 = 15.
        overlay.setDuration(creative.getDuration() / 1000);
        overlay.setPlaybackPosition(0);
        // Set before load, so the READY state the load leads to starts playback in onStateChange.
        playing = true;
        player.load(Uri.parse(mediafile.getResourceUrl().toString()));
    }

    @Override
    public int getPosition() {
        return (int) player.getPlayingPosition();
    }

    @Override
    public int getDuration() {
        return (int) player.getDuration();
    }

    @Override
    public void updateProgress(int position, int duration) {
        // Milliseconds become whole seconds for the overlay, for example 7900 shows as 7.
        overlay.setPlaybackPosition(position / 1000);
    }

    @Override
    public void onAdsError(VideoAdsManager manager) {
        // A manager error ends the whole break, and no completion is recorded.
        endBreak();
    }

    /** One ad is over: the next group's ad plays, or the break ends. */
    @Override
    public void onAdFinished(VideoAdsManager manager) {
        if (ended) {
            return;
        }
        playing = false;
        // The creative that just ended counts toward the break's completion only if it reached
        // PLAYING.
        anyCompleted |= adStarted;
        manager.advanceAd();
        if (manager.getCurrentCreative() != null) {
            manager.playCurrentCreative();
        } else {
            if (anyCompleted) {
                // A completion is recorded once per break, and only when at least one creative
                // actually played.
                VideoAds.getInstance(activity).recordCompletion(manager.getRequestInfo());
            }
            endBreak();
        }
    }

    @Override
    public void postDelayed(Runnable action, long delayMillis) {
        handler.postDelayed(action, delayMillis);
    }

    private AnalyticsTracker analytics() {
        // A new tracker is built for each event; none is kept between calls.
        return new AnalyticsTracker(activity, AccountManager.getInstance(activity));
    }

    private void endBreak() {
        if (ended) {
            return;
        }
        // ended is set first, so any callback that arrives while the break is being torn down
        // returns at once.
        ended = true;
        playing = false;
        // The manager is released before the player and the surface; then the overlay is detached
        // and hidden, and the listener hears that the stream may go on.
        if (manager != null) {
            manager.release();
        }
        player.release();
        if (surface != null) {
            container.removeView(surface);
            surface = null;
        }
        overlay.setAdPlayer(null);
        overlay.setVisibility(View.GONE);
        if (overlay.listener != null) {
            overlay.listener.onAdEnded();
        }
    }

    @Override
    public void onStateChange(State state) {
        // Player states that arrive after the break has ended, or before any manager exists, are
        // ignored.
        if (ended || manager == null) {
            return;
        }
        if (state == State.READY && playing) {
            player.play();
            // The state is read again after play(), so a player that reports PLAYING at once is
            // handled in this same call.
            state = player.getState();
        }
        if (state == State.PLAYING) {
            // The first PLAYING of a creative sends the manager's start event and one impression;
            // a later PLAYING after playing was cleared counts as a resume.
            if (!adStarted) {
                adStarted = true;
                manager.onAdStarted();
                analytics().trackVideoAdImpression(channel.getName(), channel.getGame(), position, playSessionId);
            } else if (!playing) {
                playing = true;
                manager.onAdResumed();
            }
        } else if (state == State.ENDED) {
            // Only the manager hears of the completion here; this method does not move to the next
            // creative itself.
            manager.onAdCompleted();
        }
    }

    @Override
    public void onVideoSizeChanged(int width, int height) {
    }

    @Override
    public void onError(MediaException exception) {
        Logger.error("Ad playback error " + exception.getMessage());
        // A playback error does not end the break here; the manager is only told that the ad
        // paused.
        if (!ended && manager != null) {
            manager.onAdPaused();
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // The player draws on the SurfaceView's surface only while that surface exists.
        player.setSurface(holder.getSurface());
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        player.setSurface(null);
    }
}
