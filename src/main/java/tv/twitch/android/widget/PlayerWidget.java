/*
 * A load starts in playStream or play, which load a URL and mark playback as requested.
 * onStateChange then starts the player once it is READY and reports the first PLAYING and any
 * ENDED to the listener. The spinner follows a set of status keys: it shows while any key is held
 * and hides when the set empties or playback first starts. Background behaviour comes from
 * application-wide activity callbacks, registered only while the view is attached and filtered to
 * the host activity.
 */
package tv.twitch.android.widget;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import java.net.URL;
import java.util.HashSet;
import java.util.Set;

import tv.twitch.android.Models.ChannelModel;
import tv.twitch.android.Models.ChannelPrivateMetaModel;
import tv.twitch.android.Models.VodModel;
import tv.twitch.android.audioonly.AudioOnlyNotificationService;
import tv.twitch.android.player.MediaException;
import tv.twitch.android.player.Player;
import tv.twitch.android.player.State;
import tv.twitch.android.player.SystemPlayer;
import tv.twitch.android.util.AdType;
import tv.twitch.android.util.Logger;
import tv.twitch.android.util.VideoAds.VASTAdPosition;
import tv.twitch.android.viewer.R;

/**
 * The video surface of the player screen with its media player: plays a stream's or video's
 * media playlist, shows a spinner while a status (waiting for the playlist, buffering) is
 * pending, and tells its listener when playback starts and ends. When background playback is
 * allowed (audio only), leaving the app keeps it playing under the audio-only notification;
 * otherwise it pauses until the app comes back. The most recently made widget is the one the
 * notification controls.
 */
public class PlayerWidget extends FrameLayout implements Player.Listener, SurfaceHolder.Callback,
        Application.ActivityLifecycleCallbacks {

    /** What the player screen hears from the widget. */
    public interface Listener {
        /**
         * Called once per load, on the first PLAYING state after play.
         */
        void onPlaybackStarted();

        /**
         * Called when the player reaches ENDED, and also after a playback error.
         */
        void onPlaybackEnded();
    }

    /**
     * Static reference set by every init; release clears it only while it still points at that
     * widget.
     */
    private static PlayerWidget instance;

    private Player player;
    private ProgressBar statusView;
    /**
     * Status keys held at once. Being a set, a key shown twice is cleared by one clearStatus.
     */
    private final Set<String> statuses = new HashSet<String>();
    private Listener listener;
    private String referrer;
    private ChannelModel channel;
    private String playbackSessionId;
    private int viewerCount;
    private VodModel vod;
    private URL mediaToPlay;
    private String quality;
    /**
     * True from a play request until stop, end or release. While it is set, onStateChange plays as
     * soon as the player turns READY.
     */
    private boolean playRequested;
    /**
     * Lets onPlaybackStarted fire only on the first PLAYING after each load; play resets it.
     */
    private boolean started;
    private boolean allowBackgroundPlayback;
    /**
     * Set only when leaving the app paused a video, so returning resumes only what the widget
     * itself paused.
     */
    private boolean pausedInBackground;
    private boolean adPlaying;
    private Activity hostActivity;
    private AdPlayer adPlayer;

    public PlayerWidget(Context context) {
        super(context);
        init(context);
    }

    public PlayerWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public PlayerWidget(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * The spinner is added after the surface, so the FrameLayout draws it on top.
     */
    private void init(Context context) {
        player = new SystemPlayer(context);
        player.addListener(this);
        SurfaceView surface = new SurfaceView(context);
        surface.getHolder().addCallback(this);
        addView(surface, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        statusView = new ProgressBar(context);
        statusView.setVisibility(View.GONE);
        addView(statusView, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        instance = this;
    }

    public static PlayerWidget getInstance() {
        return instance;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void setReferrer(String referrer) {
        this.referrer = referrer;
    }

    public void setChannel(ChannelModel channel) {
        this.channel = channel;
    }

    public ChannelModel getChannel() {
        return channel;
    }

    public void setPlaybackSessionID(String playbackSessionId) {
        this.playbackSessionId = playbackSessionId;
    }

    public void setViewerCount(int viewerCount) {
        this.viewerCount = viewerCount;
    }

    public void setVod(VodModel vod) {
        this.vod = vod;
    }

    public Player getPlayer() {
        return player;
    }

    /** Shows the spinner until the status is cleared (and until playback starts). */
    public void showStatus(Activity activity, String status) {
        statuses.add(status);
        statusView.setVisibility(View.VISIBLE);
    }

    /**
     * Removing a key that isn't held does nothing. The spinner stays while other keys remain, for
     * example a buffering key after the URL wait is cleared.
     */
    public void clearStatus(Activity activity, String status) {
        statuses.remove(status);
        if (statuses.isEmpty()) {
            statusView.setVisibility(View.GONE);
        }
    }

    /** Plays one quality of the current stream or video. */
    public void playStream(URL url, String quality) {
        this.mediaToPlay = url;
        this.quality = quality;
        // The URL has arrived, so that wait ends and play holds a buffering key instead; url must
        // not be null because toString is called on it.
        clearStatus(null, "WaitingForStreamUrl");
        play(url.toString());
    }

    public void play(String url) {
        playRequested = true;
        // Resetting started makes the next PLAYING count as a new start; resetting
        // pausedInBackground keeps an earlier background pause from restarting this media.
        started = false;
        pausedInBackground = false;
        // The key differs for videos and live streams, and onStateChange clears every key on the
        // first PLAYING.
        showStatus(null, vod != null ? "VodBuffering" : "Buffering");
        // Playback does not begin here; it begins in onStateChange when the player reports READY.
        player.load(Uri.parse(url));
    }

    public URL getMediaToPlay() {
        return mediaToPlay;
    }

    public void stopPlayback() {
        // With playRequested false, a later READY no longer starts playback; the spinner hides
        // whatever keys were held.
        playRequested = false;
        statuses.clear();
        statusView.setVisibility(View.GONE);
        // A player in any other state is left as it is.
        if (player.getState() == State.PLAYING) {
            player.pause();
        }
    }

    /** Continues a paused player, or loads the last media again when it was stopped. */
    public void resume() {
        // READY means loaded but not playing, so it is played directly. Any other state but
        // PLAYING reloads the URL last given to playStream. A URL passed only to play is not
        // stored, so with none stored nothing happens.
        if (player.getState() == State.READY) {
            playRequested = true;
            player.play();
        } else if (player.getState() != State.PLAYING && mediaToPlay != null) {
            play(mediaToPlay.toString());
        }
    }

    public void release() {
        // Cleared before release, so a late state change can't call play on the released player.
        playRequested = false;
        player.release();
        getContext().stopService(new Intent(getContext(), AudioOnlyNotificationService.class));
        // A newer widget may already own the static reference; it is kept.
        if (instance == this) {
            instance = null;
        }
    }

    /** Asks the ad server for a break of the given length; the stream waits while an ad plays. */
    public void showAd(AdType type, int duration, ChannelPrivateMetaModel privateMeta, Object castManager) {
        // The context must be an Activity or the cast throws. findViewById gives null if the root
        // view has no ad_overlay.
        adPlayer = new AdPlayer((Activity) getContext(), this, (AdOverlayWidget) getRootView().findViewById(R.id.ad_overlay));
        // The AdType constant must have a VASTAdPosition constant of the same name, or valueOf
        // throws IllegalArgumentException; adPlaying takes whatever request returns.
        adPlaying = adPlayer.request(VASTAdPosition.valueOf(type.name()), duration, channel, privateMeta, playbackSessionId);
    }

    public void stopAd(boolean completed) {
        if (adPlayer != null) {
            // The field is cleared before stop, so a call back into stopAd during stop finds no
            // player and stops nothing twice.
            AdPlayer stopping = adPlayer;
            adPlayer = null;
            stopping.stop();
        }
        adPlaying = false;
    }

    public boolean getIsAdPlaying() {
        return adPlaying;
    }

    /** Audio-only playback may go on while the app is in the background; video may not. */
    public void setAllowBackgroundPlayback(boolean allow) {
        allowBackgroundPlayback = allow;
        // Turning it off also takes down a notification already showing.
        if (!allow) {
            getContext().stopService(new Intent(getContext(), AudioOnlyNotificationService.class));
        }
    }

    @Override
    public void onStateChange(State state) {
        // Only a requested play starts a READY player. The state is read again because play may
        // already have moved it to PLAYING.
        if (state == State.READY && playRequested) {
            player.play();
            state = player.getState();
        }
        // Example: load, then READY, play and PLAYING sets started and clears the keys; a later
        // PLAYING after a pause finds started true and reports nothing.
        if (state == State.PLAYING && !started) {
            started = true;
            statuses.clear();
            statusView.setVisibility(View.GONE);
            if (listener != null) {
                listener.onPlaybackStarted();
            }
        } else if (state == State.ENDED) {
            // After ENDED, a READY no longer replays on its own.
            playRequested = false;
            if (listener != null) {
                listener.onPlaybackEnded();
            }
        }
    }

    @Override
    public void onVideoSizeChanged(int width, int height) {
    }

    @Override
    public void onError(MediaException exception) {
        Logger.error("Playback error " + exception.getMessage());
        // An error is handled like a stop and reported as an end, so the screen treats it as
        // playback ending.
        stopPlayback();
        if (listener != null) {
            listener.onPlaybackEnded();
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // The player draws only while the surface exists. It is detached on destroy so the player
        // holds no destroyed surface.
        player.setSurface(holder.getSurface());
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        player.setSurface(null);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        Context context = getContext();
        // Unwraps ContextWrapper layers until an Activity is found. With none, no callbacks are
        // registered and background handling stays off.
        while (!(context instanceof Activity) && context instanceof ContextWrapper) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        if (context instanceof Activity) {
            hostActivity = (Activity) context;
            // These callbacks are application-wide, which is why each handler compares the
            // activity with hostActivity.
            hostActivity.getApplication().registerActivityLifecycleCallbacks(this);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        if (hostActivity != null) {
            // Unregistering on detach keeps the application from holding the widget after it
            // leaves the window.
            hostActivity.getApplication().unregisterActivityLifecycleCallbacks(this);
            hostActivity = null;
        }
        super.onDetachedFromWindow();
    }

    /** Leaving the app: audio only goes on under its notification, video pauses. */
    @Override
    public void onActivityStopped(Activity activity) {
        // Only the host's own stop while PLAYING counts; a paused or loading player is left alone.
        if (activity != hostActivity || player.getState() != State.PLAYING) {
            return;
        }
        if (allowBackgroundPlayback) {
            // Playback continues untouched; only the service is started, with the
            // notification-visibility action.
            getContext().startService(new Intent(getContext(), AudioOnlyNotificationService.class)
                    .setAction("tv.twitch.android.media.action.notificationvisibility"));
        } else {
            player.pause();
            // Remembered so onActivityStarted resumes this pause and no other.
            pausedInBackground = true;
        }
    }

    /** Back in the app: the notification goes, and video paused on leaving plays again. */
    @Override
    public void onActivityStarted(Activity activity) {
        if (activity != hostActivity) {
            return;
        }
        // The service is stopped on every return, whether or not it was started.
        getContext().stopService(new Intent(getContext(), AudioOnlyNotificationService.class));
        if (pausedInBackground) {
            pausedInBackground = false;
            player.play();
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
