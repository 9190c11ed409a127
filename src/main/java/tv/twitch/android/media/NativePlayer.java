/*
 * Wraps an Android MediaPlayer that renders into a SurfaceHolder and tracks its own PlaybackState
 * beside it. setDataSource creates the MediaPlayer on first use. Every new or stopped player
 * passes through configurePlayer, which resets it to STOPPED and registers the listener objects
 * built in the constructor. play() moves STOPPED to PREPARING through prepareAsync, or PAUSED back
 * to PLAYING, and stop() returns PLAYING or PAUSED to STOPPED. Callers set a data source before
 * play, since play does nothing while no player exists.
 */
package tv.twitch.android.media;

import android.media.MediaPlayer;
import android.view.SurfaceHolder;

import tv.twitch.android.util.Logger;
import tv.twitch.android.util.VideoAds.VideoAdsPlayerCallbacks;

public class NativePlayer extends TwitchPlayer {
    private MediaPlayer.OnPreparedListener preparedListener;
    private MediaPlayer.OnErrorListener errorListener;
    private MediaPlayer.OnCompletionListener completionListener;
    private MediaPlayer.OnVideoSizeChangedListener videoSizeListener;
    private SurfaceHolder.Callback surfaceCallback;
    private MediaPlayer.OnBufferingUpdateListener bufferingListener;
    private MediaPlayer.OnInfoListener infoListener;
    
    /**
     * Package-private, so the listener objects built below and other classes in this package can
     * read and update them.
     */
    Listener listener;
    VideoAdsPlayerCallbacks adCallbacks;
    boolean released;
    MediaPlayer player;
    /**
     * Stays null until configurePlayer first runs; after that it holds the state this class has
     * driven the MediaPlayer into.
     */
    PlaybackState playerState;
    SurfaceHolder surfaceHolder;
    /**
     * Both are zeroed on each reset and only handed out by the getters at the end.
     */
    int bufferPercent;
    int bufferedPosition;

    public NativePlayer(SurfaceHolder surface, Listener listener) {
        this.released = false;
        this.player = null;
        this.playerState = null;
        this.surfaceHolder = null;
        this.bufferPercent = 0;
        this.bufferedPosition = 0;
        
        // Each listener is built once, bound to this instance, and registered again by
        // configurePlayer on every new or reset MediaPlayer.
        this.preparedListener = new PreparedListener(this);
        this.errorListener = new ErrorListener(this);
        this.completionListener = new CompletionListener(this);
        this.videoSizeListener = new VideoSizeListener(this);
        this.surfaceCallback = new SurfaceCallback(this);
        this.bufferingListener = new BufferingListener(this);
        this.infoListener = new InfoListener(this);
        
        this.listener = listener;
        this.bufferedPosition = 0;
        this.bufferPercent = 0;
        this.adCallbacks = null;
        this.player = null;
        
        // Only the callback is attached to the given surface; surfaceHolder itself is still null
        // here, and createPlayer uses whatever the field holds when it runs.
        surface.addCallback(surfaceCallback);
    }
    
    private void createPlayer() {
        this.player = new MediaPlayer();
        this.player.setDisplay(this.surfaceHolder);
        
        configurePlayer();
    }
    
    // Resets the player to the stopped state and re-attaches the display and listeners.
    private void configurePlayer() {
        this.player.setDisplay(null);
        // reset() puts the MediaPlayer back in its idle state, which drops the data source; after
        // a stop, setDataSource must be called again before play can prepare.
        this.player.reset();
        this.player.setDisplay(this.surfaceHolder);
        this.playerState = PlaybackState.STOPPED;
        this.bufferedPosition = 0;
        this.bufferPercent = 0;

        this.player.setOnCompletionListener(this.completionListener);
        this.player.setOnErrorListener(this.errorListener);
        this.player.setOnPreparedListener(this.preparedListener);
        this.player.setOnVideoSizeChangedListener(this.videoSizeListener);
        this.player.setScreenOnWhilePlaying(true);

        this.player.setOnBufferingUpdateListener(this.bufferingListener);
        this.player.setOnInfoListener(this.infoListener);
    }
    

    /**
     * Stops a playing or paused player first, then frees it and clears the reference, so the next
     * setDataSource builds a fresh MediaPlayer.
     */
    public void release()
    {
        if (player != null) {
            if (playerState == PlaybackState.PLAYING ||
                    playerState == PlaybackState.PAUSED) {
                stop();
            }

            player.release();
            player = null;
        }
    }
    
    public void setDataSource(String url) {
        if (player == null) {
            createPlayer();
        }
        
        try {
            player.setDataSource(url);
            Logger.logDebug("Media player set data source");
        } catch (Exception e) {
            Logger.logDebug("********* Exception when trying to open **********");
            // play() leaves an ERROR player alone, and the listener learns of the failure.
            playerState = PlaybackState.ERROR;
            listener.onError();
        }
    }
    
    public void setAdCallbacks(VideoAdsPlayerCallbacks callbacks) {
        this.adCallbacks = callbacks;
    }
    
    /**
     * Keeps the player for PLAYING or PAUSED by stopping it, frees it for PREPARING or ERROR, and
     * leaves a STOPPED player as it is.
     */
    public void close() {
        if (player != null) {
            if (playerState == PlaybackState.PLAYING ||
                    playerState == PlaybackState.PAUSED) {
                stop();
            } else if (playerState == PlaybackState.PREPARING
                    || playerState == PlaybackState.ERROR) {
                release();
            }
        }
    }
    
    /**
     * Only STOPPED and PAUSED lead anywhere; PREPARING, PLAYING and ERROR fall through the switch
     * untouched. From STOPPED this only begins preparation, with readiness reported to the
     * prepared listener.
     */
    public void play() {
        if (player != null) {
            switch (playerState) {
                case STOPPED:
                    playerState = PlaybackState.PREPARING;
                    player.prepareAsync();
                    Logger.logDebug("Media player preparing async");
                    break;
                case PAUSED:
                    playerState = PlaybackState.PLAYING;
                    player.start();
                    Logger.logDebug("Media player started");
                    
                    // Ad callbacks are told only when playback resumes from a pause, and only if
                    // some were set.
                    if (adCallbacks != null) {
                        adCallbacks.onAdResumed();
                    }
                    break;
            }
        }
    }
    
    public void stop() {
        if (player != null 
                && (playerState == PlaybackState.PLAYING 
                || playerState == PlaybackState.PAUSED)) {
            // configurePlayer below resets the player and sets STOPPED again, also zeroing the
            // buffer figures.
            playerState = PlaybackState.STOPPED;
            player.stop();
            configurePlayer();
            Logger.logDebug("Media player stopped");
        }
    }
    
    public void lowerVolume() {
        if (player != null) {
            // Scales both channels to a fifth of full volume; restoreVolume sets them back to 1.0.
            player.setVolume(0.2f, 0.2f);
        }
    }
    
    public void restoreVolume() {
        if (player != null) {
            player.setVolume(1f, 1f);
        }
    }
    
    public int getDuration() {
        // -1 marks that no player exists, apart from a real duration of zero.
        return player == null ? -1 : player.getDuration();
    }

    public int getCurrentPosition() {
        return player == null ? 0 : player.getCurrentPosition();
    }
    
    public int getBufferPercent() {
        return bufferPercent;
    }

    public int getBufferedPosition() {
        return bufferedPosition;
    }

}
