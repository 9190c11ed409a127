/*
 * Wraps one ExoPlayer instance for a native engine. Player, DRM and video-renderer events go back
 * through the three native methods, posted onto the engine queue through CYITextureView together
 * with the native pointer given at construction. _prepareVideo does its setup on the UI thread: it
 * registers the noisy-audio receiver, builds a SurfaceView and SubtitleView inside a FrameLayout
 * held by an AbsoluteLayout that is added to the activity's main layout, and then creates a fresh
 * SimpleExoPlayer whose track selector, load control and media source follow the stored settings
 * and video type. Buffer length and the DRM session manager are kept in fields and applied only
 * when the next player is built, while max bitrate is also pushed to a live selector. _stop and
 * the activity lifecycle listener take the views down, and unless background playback is on, the
 * listener pauses the player on activity pause and restores it on resume.
 */
package tv.milevex.youiengine.player;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.MediaCodec;
import android.media.MediaDrm;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.view.accessibility.CaptioningManager;
import android.widget.AbsoluteLayout;
import android.widget.FrameLayout;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.Renderer;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.drm.DefaultDrmSessionManager;
import com.google.android.exoplayer2.drm.DrmSessionManager;
import com.google.android.exoplayer2.drm.FrameworkMediaCrypto;
import com.google.android.exoplayer2.drm.FrameworkMediaDrm;
import com.google.android.exoplayer2.drm.HttpMediaDrmCallback;
import com.google.android.exoplayer2.drm.UnsupportedDrmException;
import com.google.android.exoplayer2.mediacodec.MediaCodecSelector;
import com.google.android.exoplayer2.source.BaseMediaSource;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.source.dash.DashMediaSource;
import com.google.android.exoplayer2.source.dash.DefaultDashChunkSource;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.text.CaptionStyleCompat;
import com.google.android.exoplayer2.text.Cue;
import com.google.android.exoplayer2.text.TextOutput;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.ui.SubtitleView;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;
import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.google.android.exoplayer2.upstream.TransferListener;
import com.google.android.exoplayer2.util.Util;
import com.google.android.exoplayer2.video.MediaCodecVideoRenderer;
import com.google.android.exoplayer2.video.VideoRendererEventListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import tv.milevex.youiengine.CYIActivity;
import tv.milevex.youiengine.CYITextureView;

@SuppressWarnings("unused")
public class CYIExoPlayer implements TextOutput
{
    /**
     * Tag shared by every log call in this class and its inner listeners.
     */
    private static final String LOG_TAG = "CYIExoPlayer";
    /**
     * Length of the window updateFPS counts frames over before it publishes a rate.
     */
    private static final int ONE_SECOND_NS = 1000000000;
   //static singleton
    private static final DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
   // instance native data
    private Handler mainHandler;
    /**
     * Handed back unchanged as the first argument of each native callback; callers copy it into a
     * final local before posting so the runnable can capture it.
     */
    private long nativePointer;
    private CYIExoPlayerNotificationManager notificationManager;
    private String currentURL;
    /**
     * Index into videoTypeValues, kept with currentURL so a resume after an interrupted prepare
     * can rebuild the same source.
     */
    private int currentVideoType;
    private DataSource.Factory mediaDataSourceFactory;
    private SurfaceView surface;
    private SimpleExoPlayer exoPlayer;
    /**
     * Set right after prepare and cleared by the first onPlayerStateChanged; if the activity
     * pauses while it is still set, the player is stopped and rebuilt on resume.
     */
    private boolean inPreparePlayerState = false;
    private boolean shouldPrepareOnResume = false;
    /**
     * When set, activity pause leaves the player running and only releases the views, and each new
     * or ready player is handed to the notification manager.
     */
    private boolean enableBackgroundPlayback = false;
    private boolean pauseOnHeadphonesUnplugged = false;
    private FrameLayout videoAndSubtitleContainer;
    private AbsoluteLayout videoPositionParent;
    private SubtitleView subtitleView;
    private float captionFontScale;
    private CaptionStyleCompat captionStyle;
    private boolean closedCaptionsEnabled;
    private DefaultTrackSelector trackSelector;
    /**
     * Language reported by the last _selectAudioTrack; updateCaptions uses it to look for a forced
     * text track in that language.
     */
    private String selectedAudioLanguage;
    private float volume = 1;
    private Statistics stats;
    private String userAgent;
    private CYIDrmListener drmListener;
    private DrmSessionManager<FrameworkMediaCrypto> drmSessionManager;
    private int defaultBitrate;
    /**
     * Integer.MAX_VALUE means no cap; the stored value is reapplied to every new track selector.
     */
    private int maxBitrate = Integer.MAX_VALUE;
    /**
     * Frames rendered since the last published rate; written from the video renderer callbacks.
     */
    private long fpsCount;
    private long currentFPS;
    /**
     * System.nanoTime of the last publish; starts at zero.
     */
    private long previousFPSUpdateTimeNs;
    /**
     * Last accepted request from _setBufferLength; read only when a player is built.
     */
    private BufferLength bufferLength = new BufferLength();
    //this variable is introduced to be able to reset the configuration between sessions
    private BufferLength currentSessionBufferLength = new BufferLength();
    /**
     * Guards bufferLength so the setter and the read in createAndInitializeExoplayer never
     * interleave.
     */
    private Object bufferLengthLocker = new Object();
    /**
     * Playhead saved on activity pause and sought back to on resume when background playback is
     * off.
     */
    private long onResumeSeekTime;
    private CYIExoPlayerListener exoPlayerEventListener;
    private AudioManager audioManager;
    private CYIAudioManagerListener audioManagerListener = new CYIAudioManagerListener();
    /**
     * Set only by _playVideo and cleared by pauseVideo and _stop, so audio-focus gain or loss only
     * resumes or pauses playback that was started through _playVideo.
     */
    private boolean shouldHandleAudioFocusChange = false;
    private HeadphoneJackHandler headphoneJackHandler;
    /**
     * Added to the activity when a video is prepared and removed in _stop.
     */
    private CYILifecycleListener lifecycleListener = new CYILifecycleListener();
    /**
     * Releases the player, detaches its event listener and gives up audio focus.
     */
    @SuppressWarnings("unused")
    public void _cleanup()
    {
        // Does nothing before the first player exists. The listener is detached before release so
        // state callbacks from this player stop reaching the engine; the field still holds the
        // released instance until a new player is assigned.
        if(exoPlayer != null) {
            exoPlayer.removeListener(exoPlayerEventListener);
            notificationManager.reset();
            exoPlayer.release();
            audioManager.abandonAudioFocus(audioManagerListener);
        }
    }
    @SuppressWarnings("unused")
    public void _disableClosedCaptions() {
        closedCaptionsEnabled = false;
        updateCaptions();
    }
    /**
     * Controls background playback.
     *
     * @param enablePlaybackAndShowTrayControls is used to actively control
     *                      playback with play, pause, fastforward
     *                      and rewind buttons on the tray
     */
    @SuppressWarnings("unused")
    public void _enableBackgroundPlayback(boolean enablePlaybackAndShowTrayControls) {
      // The flag is also read on player creation, on STATE_READY and by the lifecycle listener, so
      // it governs later players too.
      enableBackgroundPlayback = enablePlaybackAndShowTrayControls;

      if (enablePlaybackAndShowTrayControls) {
          notificationManager.setPlayer(exoPlayer);
      } else {
          notificationManager.reset();
      }
    }
    /**
     * Controls whether or not playback pauses on headphones unplugged.
     *
     * @param pauseOnHeadphonesUnplugged
     */
    @SuppressWarnings("unused")
    public void _enablePauseOnHeadphonesUnplugged(boolean pauseOnHeadphonesUnplugged) {
        this.pauseOnHeadphonesUnplugged = pauseOnHeadphonesUnplugged;
    }
    /**
     * Track queries delegate to CYIExoPlayerUtils with the current player and the selector of the
     * current session; the index scheme is whatever that utility uses.
     */
    @SuppressWarnings("unused")
    public int _getActiveAudioTrack()
    {
        return CYIExoPlayerUtils.getActiveTrack(exoPlayer, C.TRACK_TYPE_AUDIO);
    }
    @SuppressWarnings("unused")
    public int _getActiveClosedCaptionsTrack()
    {
        return CYIExoPlayerUtils.getActiveTrack(exoPlayer, C.TRACK_TYPE_TEXT);
    }
    @SuppressWarnings("unused")
    public int _getAudioTrackCount()
    {
        return CYIExoPlayerUtils.getTrackCount(exoPlayer, trackSelector, C.TRACK_TYPE_AUDIO);
    }
    @SuppressWarnings("unused")
    public String _getAudioTrackLanguage(int trackIndex)
    {
        return CYIExoPlayerUtils.getLanguage(exoPlayer, trackSelector, C.TRACK_TYPE_AUDIO, trackIndex);
    }
    /**
     * Reports the values the current player was built with, so a request made by _setBufferLength
     * after prepare is not visible here until the next prepare.
     */
    @SuppressWarnings("unused")
    public BufferLength _getBufferLength() {
        // return what is currently in use by the player
        return currentSessionBufferLength;
    }
    @SuppressWarnings("unused")
    public int _getClosedCaptionsTrackCount()
    {
        return CYIExoPlayerUtils.getTrackCount(exoPlayer, trackSelector, C.TRACK_TYPE_TEXT);
    }
    @SuppressWarnings("unused")
    public String _getClosedCaptionsTrackLanguage(int trackIndex)
    {
        return CYIExoPlayerUtils.getLanguage(exoPlayer, trackSelector, C.TRACK_TYPE_TEXT, trackIndex);
    }
    @SuppressWarnings("unused")
    public long _getCurrentTime() {
        // Reports 0 before any player exists, in milliseconds like ExoPlayer's own position.
        if(exoPlayer != null)
            return exoPlayer.getCurrentPosition();
        return 0;
    }
    @SuppressWarnings("unused")
    public Statistics _getStatistics()
    {
        if(exoPlayer != null)
        {
            // Statistics are refreshed only while a video format is known; otherwise the previous
            // values, or the -1 defaults, are returned unchanged.
            Format currentFormat = exoPlayer.getVideoFormat();
            if(currentFormat != null)
            {
                stats.bIsLive = exoPlayer.isCurrentWindowDynamic();
                // Format bitrate is in bits per second, so 2,500,000 becomes 2500 kbps.
                stats.fBitrateKbps = currentFormat.bitrate * 0.001f;
                stats.fMinimumBufferLengthMs = currentSessionBufferLength.nMin;
                stats.fFramesPerSecond = currentFPS;
                //this is trick to get the value of the current buffer
                long exoplayerBufferedPosition = exoPlayer.getBufferedPosition();
                // Buffer ahead is buffered position minus playhead, for example 42,000 - 30,000 =
                // 12,000 ms; a negative difference is reported as 0.
                if(exoplayerBufferedPosition != C.POSITION_UNSET) {
                    float bufferLengthMs = exoplayerBufferedPosition - exoPlayer.getCurrentPosition();
                    stats.fBufferLengthMs = bufferLengthMs > 0 ? bufferLengthMs : 0;
                }
            }
        }

        return stats;
    }
    @SuppressWarnings("unused")
    public String  _getVersion()
    {
        // Fixed string returned as is.
        return "2.8.0";
    }

    @SuppressWarnings("unused")
    public long _getVideoDuration() {
        if(exoPlayer != null)
            return exoPlayer.getDuration();
        return 0;
    }
    @SuppressWarnings("unused")
    public boolean _isMuted() {
        // Muted means a volume of exactly 0; any other level counts as unmuted, and 0 is reported
        // with no player.
        if (exoPlayer != null)
            return Float.compare(0f, exoPlayer.getVolume()) == 0;
        return false;
    }
    @SuppressWarnings("unused")
    public void _mute(boolean mute) {
        if(exoPlayer != null) {
            // Unmuting always sets full volume 1 rather than any earlier level.
            float v = mute ? 0 : 1;
            exoPlayer.setVolume(v);
        }
    }
    @SuppressWarnings("unused")
    public void _pauseVideo() {
        // Player calls are marshalled onto the UI thread; this needs a current activity.
        CYIActivity activity = CYIActivity.getCurrentActivity();
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                pauseVideo();
            }
        };
        activity.runOnUiThread(runnable);
    }
    @SuppressWarnings("unused")
    public void _playVideo() {
        CYIActivity activity = CYIActivity.getCurrentActivity();
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                if (exoPlayer != null) {
                    // Focus handling is armed before playing so a later focus loss pauses and a
                    // gain resumes; the focus itself is requested when the player reaches
                    // STATE_READY.
                    shouldHandleAudioFocusChange = true;
                    exoPlayer.setPlayWhenReady(true);
                }
            }
        };
        activity.runOnUiThread(runnable);
    }
    @SuppressWarnings("unused")
    public void _prepareVideo(String url, int videoTypeIndex) {
        // URL and type are stored on the calling thread before posting, so both the runnable and a
        // later rebuild on resume read them from the fields.
        currentURL = url;
        currentVideoType = videoTypeIndex;

        final CYIActivity activity = CYIActivity.getCurrentActivity();
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                headphoneJackHandler.register();
                // The surface is built first so the new player can be bound to it in
                // createAndInitializeExoplayer.
                createAndAttachSurface();
                createAndInitializeExoplayer(currentURL, currentVideoType);

                // The listener is added only after the player exists, so pause and resume always
                // find this session's player.
                CYIActivity.getCurrentActivity().addLifecycleListener(lifecycleListener);
            }
        });
    }
    @SuppressWarnings("unused")
    public void _seek(long time) {
        if(exoPlayer != null)
            exoPlayer.seekTo(time);
    }
    @SuppressWarnings("unused")
    public boolean _selectAudioTrack(int trackIndex)
    {
        StringBuilder languageBuilder = new StringBuilder();
        // selectTrack writes the chosen track's language into the builder; captions are then
        // refreshed because a forced subtitle track depends on that language.
        boolean success = CYIExoPlayerUtils.selectTrack(exoPlayer, trackSelector, C.TRACK_TYPE_AUDIO, trackIndex, languageBuilder);
        selectedAudioLanguage = languageBuilder.toString();
        updateCaptions();
        return success;
    }
    @SuppressWarnings("unused")
    public boolean _selectClosedCaptionsTrack(int trackIndex) {
        // The flag follows the outcome, so a failed selection also turns captions off.
        closedCaptionsEnabled = CYIExoPlayerUtils.selectTrack(exoPlayer, trackSelector, C.TRACK_TYPE_TEXT, trackIndex);
        updateCaptions();
        return closedCaptionsEnabled;
    }
    @SuppressWarnings("unused")
    public void _setBufferLength(BufferLength bufferLength) {
        // Checks run in order and the first failure logs and returns, leaving the earlier request
        // in place; nMin must lie between both playback-start defaults and nMax.
        if (bufferLength.nMin > bufferLength.nMax) {
            Log.w(LOG_TAG, "Min buffer length cannot be longer than max buffer length. Buffer length will not be set.");
            return;
        }

        if (bufferLength.nMin < DefaultLoadControl.DEFAULT_BUFFER_FOR_PLAYBACK_MS) {
            Log.w(
                    LOG_TAG,
                    "Min buffer length cannot be less than than the default buffer for playback value, "
                            + DefaultLoadControl.DEFAULT_BUFFER_FOR_PLAYBACK_MS
                            + " ms. Buffer length will not be set.");
            return;
        }

        if (bufferLength.nMin < DefaultLoadControl.DEFAULT_BUFFER_FOR_PLAYBACK_AFTER_REBUFFER_MS) {
            Log.w(
                    LOG_TAG,
                    "Min buffer length cannot be less than than the default buffer for playback after rebuffer value, "
                            + DefaultLoadControl.DEFAULT_BUFFER_FOR_PLAYBACK_AFTER_REBUFFER_MS
                            + " ms. Buffer length will not be set.");
            return;
        }

        synchronized (bufferLengthLocker) {
            // The caller's object is stored by reference and takes effect only at the next
            // createAndInitializeExoplayer.
            this.bufferLength = bufferLength;
        }
    }
    @SuppressWarnings("unused")
    public void _setDRMConfiguration(
            String licenseUrl,
            String identifier,
            String[] headerKeys,
            String[] headerValues,
            int schemeIndex
    )
    {
        // A new listener is made even when the scheme turns out unsupported; it is given only to a
        // session manager that gets built.
        drmListener = new CYIDrmListener();
        try {
            // A null result means no DRM; it is passed to the renderers factory at the next
            // prepare. On UnsupportedDrmException the earlier manager stays, and the
            // IllegalArgumentException for mismatched header arrays reaches the caller.
            drmSessionManager = buildDrmSessionManager(
                    licenseUrl,
                    identifier,
                    headerKeys,
                    headerValues,
                    schemeIndex,
                    drmListener);

        } catch (UnsupportedDrmException e) {
            // The DRM scheme is not supported on this device, so only log it
            Log.e(LOG_TAG, "UnsupportedDrmException: " + Integer.toString(e.reason));
        }

    }

    /**
     * Sets the increment used for the fast forward button within the player's notification tray
     * controls.
     *
     * @param fastForwardIncrementMs
     */
    @SuppressWarnings("unused")
    public void _setFastForwardIncrementMs(long fastForwardIncrementMs) {
        notificationManager.setFastForwardIncrementMs(fastForwardIncrementMs);
    }
    /**
     * The long is clamped before the int cast: 5,000,000,000 becomes 2,147,483,647, while values
     * already in int range pass through as they are.
     */
    @SuppressWarnings("unused")
    public void _setMaxBitrate(long value)
    {
        //convert value here to int since the track selector takes an int max bitrate.
        //Clamp to avoid overflow.
        maxBitrate = (int)Math.min(value, Integer.MAX_VALUE);
        // With no selector yet, the value is only stored; createAndInitializeExoplayer calls this
        // method again on the new selector.
        if(trackSelector != null) {
            trackSelector.setParameters(
                    trackSelector.getParameters()
                            .buildUpon()
                            .setMaxVideoBitrate(maxBitrate)
                            .build()
            );
        }
    }

    /**
     * Sets the metadata used to display information within the player's
     * notification tray.
     *
     * @param title
     * @param artist
     * @param artworkUrl
     */
    @SuppressWarnings("unused")
    public void _setMetadata(String title, String artist, String artworkUrl) {
        notificationManager.setMetadata(title, artist, artworkUrl);
    }

    @SuppressWarnings("unused")
    public void _setNotificationColor(int color) {
        notificationManager.setNotificationColor(color);
    }

    /**
     * Sets the increment used for the rewind button within the player's notification tray
     * controls.
     *
     * @param rewindIncrementMs
     */
    @SuppressWarnings("unused")
    public void _setRewindIncrementMs(long rewindIncrementMs) {
        notificationManager.setRewindIncrementMs(rewindIncrementMs);
    }

    @SuppressWarnings("unused")
    public void _setVideoRectangle(final int x, final int y, final int w, final int h) {
        CYIActivity activity = CYIActivity.getCurrentActivity();
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Arguments are x, y, width and height for an AbsoluteLayout child; they are set
                // on the container so the surface and subtitles move together.
                videoAndSubtitleContainer.setLayoutParams(new AbsoluteLayout.LayoutParams(w, h, x, y));
            }
        });
    }
    @SuppressWarnings("unused")
    public void _stop() {
        // The player is stopped on the calling thread but kept, so a later prepare releases it
        // through _cleanup.
        if(exoPlayer != null) {
            notificationManager.reset();
            exoPlayer.stop();
        }

        CYIActivity activity = CYIActivity.getCurrentActivity();
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Receiver, audio focus, lifecycle listener and views are torn down on the UI
                // thread, mirroring what _prepareVideo set up.
                headphoneJackHandler.unregister();
                shouldHandleAudioFocusChange = false;
                audioManager.abandonAudioFocus(audioManagerListener);
                CYIActivity.getCurrentActivity().removeLifecycleListener(lifecycleListener);
                releaseSurface();
            }
        });
    }
    @SuppressWarnings("unused")
    public boolean _supportsDRMScheme(int schemeIndex) {
        // schemeIndex is a DRMScheme ordinal; an out-of-range index throws
        // ArrayIndexOutOfBoundsException.
        final DRMScheme scheme = drmSchemeValues[schemeIndex];
        UUID drmSchemeUuid = DRMSchemeToUUID(scheme);
        // Schemes without a UUID, none and FairPlay, report false without asking MediaDrm.
        return  (drmSchemeUuid != null) ? MediaDrm.isCryptoSchemeSupported(drmSchemeUuid):false;
    }
    // this is the constructor that should be called natively for proper behavior.
    public CYIExoPlayer(long nativePointer) {
        this.nativePointer = nativePointer;

        notificationManager = new CYIExoPlayerNotificationManager();
        headphoneJackHandler = new HeadphoneJackHandler();
        // Caption fields start at the platform defaults with captions off and no audio language
        // chosen.
        captionStyle = CaptionStyleCompat.DEFAULT;
        captionFontScale = 1.0f;
        closedCaptionsEnabled = false;
        selectedAudioLanguage = "";
        stats = new Statistics();

        CYIActivity activity = CYIActivity.getCurrentActivity();
        // The user agent is needed before buildDataSourceFactory, which reads it through
        // buildHttpDataSourceFactory.
        userAgent = Util.getUserAgent(activity, "CYIExoPlayer");
        mainHandler = new Handler(Looper.getMainLooper());
        // One metered data source factory serves every player this instance builds.
        mediaDataSourceFactory = buildDataSourceFactory(
                bandwidthMeter
        );
        currentFPS = 0;

        // NOTE: This needs to be done on the UI thread.
        activity.runOnUiThread(new Runnable() {
            // Both runOnUiThread and a later _prepareVideo post to the main thread's queue, so
            // when both are posted from one other thread these containers exist before the prepare
            // runnable uses them.
            @Override
            public void run() {
                videoPositionParent = new AbsoluteLayout(activity);
                // Layout animation is cleared so repositioning by _setVideoRectangle applies at
                // once.
                videoPositionParent.setLayoutAnimation(null);
                videoAndSubtitleContainer = new FrameLayout(activity);
                videoAndSubtitleContainer.setLayoutAnimation(null);
                videoPositionParent.addView(videoAndSubtitleContainer);
            }
        });
        // Audio focus is requested and abandoned through this manager with audioManagerListener.
        audioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
    }

    // Maps a DRM scheme to its UUID, or null when the scheme has none.
    public static UUID DRMSchemeToUUID(final DRMScheme scheme) {
        switch (scheme) {
            case DRM_NONE:
                return null;
            case DRM_PLAYREADY:
                return C.PLAYREADY_UUID;
            case DRM_WIDEVINE_MODULAR:
                return C.WIDEVINE_UUID;
            // FairPlay has no UUID here, so it is handled like having no DRM.
            case DRM_FAIRPLAY:
            default:
                return null;
        }
    }

    /**
     * Callers pass integer indices that are read as ordinals, so reordering these constants
     * changes which type or scheme an index selects.
     */
    static final VideoType[] videoTypeValues = VideoType.values();
    static final DRMScheme[] drmSchemeValues = DRMScheme.values();
    /**
     * SMOOTH_STREAMING has no case in the source switch and falls to the extractor source.
     */
    private enum VideoType { HLS, SMOOTH_STREAMING, DASH, OTHER }
    private enum DRMScheme { DRM_NONE, DRM_FAIRPLAY, DRM_PLAYREADY, DRM_WIDEVINE_MODULAR }

    /**
     * DefaultDataSourceFactory handles local, asset and content URIs itself and delegates network
     * URIs to the HTTP factory; both report transfers to the listener passed in.
     */
    private DataSource.Factory buildDataSourceFactory(
            TransferListener<? super DataSource> bandwidthMeter) {
        return new DefaultDataSourceFactory(
                CYIActivity.getCurrentActivity(),
                bandwidthMeter,
                buildHttpDataSourceFactory(bandwidthMeter));
    }

    /**
     * Returns null, meaning play without DRM, when the platform or the scheme gives no DRM path;
     * otherwise builds a manager that fetches licenses over HTTP from url.
     */
    private DrmSessionManager<FrameworkMediaCrypto> buildDrmSessionManager(
            String url,
            String identifier,
            String[] headerKeys,
            String[] headerValues,
            int scheme,
            CYIDrmListener drmListener)
            throws UnsupportedDrmException, IllegalArgumentException {
        final DRMScheme drmScheme = drmSchemeValues[scheme];
        // Framework MediaDrm use here needs API 18 (JELLY_BEAN_MR2); older devices and schemes
        // other than PlayReady or Widevine get no manager.
        if (Util.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2
                || (drmScheme != DRMScheme.DRM_PLAYREADY && drmScheme != DRMScheme.DRM_WIDEVINE_MODULAR)) {
            return null;
        } else {
            // License requests use an HTTP factory with no transfer listener, so license traffic
            // does not feed the bandwidth estimate.
            HttpMediaDrmCallback drmCallback =  new HttpMediaDrmCallback(url, buildHttpDataSourceFactory(null));

            // Keys and values are paired by index, so two arrays of length 2 add two request
            // properties and unequal lengths are rejected.
            if (headerKeys.length != headerValues.length) {
                throw new IllegalArgumentException("The array length of the header keys and values should match.");
            }

            for (int headerIndex = 0; headerIndex < headerKeys.length; headerIndex++) {
                drmCallback.setKeyRequestProperty(headerKeys[headerIndex], headerValues[headerIndex]);
            }

            UUID drmUUID = DRMSchemeToUUID(drmScheme);
            HashMap<String, String> optionalKeyRequestParameters;
            // Reference comparison holds because DRMSchemeToUUID returns the C constants
            // themselves; for PlayReady the identifier is sent under the key PRCustomData.
            if (drmUUID == C.PLAYREADY_UUID) {
                optionalKeyRequestParameters = new HashMap<>();
                optionalKeyRequestParameters.put(
                        "PRCustomData",
                        identifier);
            } else if (drmUUID == null) {
                return null;
            } else {
                optionalKeyRequestParameters = null;
            }

            // Events go to drmListener on the main thread; the final argument turns on
            // multi-session mode.
            return new DefaultDrmSessionManager<>(
                    drmUUID,
                    FrameworkMediaDrm.newInstance(drmUUID),
                    drmCallback,
                    optionalKeyRequestParameters,
                    mainHandler,
                    drmListener,
                    true);
        }
    }

    private HttpDataSource.Factory buildHttpDataSourceFactory(
            TransferListener<? super DataSource> bandwidthMeter) {
        // The user agent was built from the activity in the constructor.
        return new DefaultHttpDataSourceFactory(userAgent, bandwidthMeter);
    }

    // Configure the SubtitleView from the accessibility caption settings.
    private void configureSubtitles() {
        // Uses the user's system caption style and scale where CaptioningManager exists (API 19,
        // KITKAT); otherwise defaults. This needs subtitleView to exist, so it runs only at the
        // end of createAndAttachSurface.
        CYIActivity activity = CYIActivity.getCurrentActivity();
        CaptionStyleCompat captionStyle;
        float fontScale;
        if (Util.SDK_INT >= Build.VERSION_CODES.KITKAT && activity != null) {
            CaptioningManager captioningManager = (CaptioningManager)
                    activity.getSystemService(Context.CAPTIONING_SERVICE);
            captionStyle = CaptionStyleCompat.createFromCaptionStyle(captioningManager.getUserStyle());
            fontScale = captioningManager.getFontScale();
        } else {
            captionStyle = CaptionStyleCompat.DEFAULT;
            fontScale = 1.0f;
        }
        subtitleView.setStyle(captionStyle);
        // The user scale multiplies the default fraction, so a font scale of 1.5 draws text 1.5
        // times the default size relative to the view.
        subtitleView.setFractionalTextSize(SubtitleView.DEFAULT_TEXT_SIZE_FRACTION * fontScale);
    }
    /**
     * Pauses and restores playback around activity pause and resume; it is registered only between
     * _prepareVideo and _stop.
     */
    class CYILifecycleListener implements CYIActivity.LifecycleListener {
        @Override
        public void onActivityPaused(CYIActivity activity) {
            Log.d(LOG_TAG, "Activity is pausing. Pausing video and removing view from hierarchy.");
            // With no player nothing is done, not even releasing the views.
            if (exoPlayer != null) {
                if(!enableBackgroundPlayback) {
                    // Without background playback the position is saved, playback paused, all
                    // three renderers disabled and the listener detached, so the engine gets no
                    // state changes while the activity is away.
                    onResumeSeekTime = exoPlayer.getCurrentPosition();
                    exoPlayer.setPlayWhenReady(false);
                    CYIExoPlayerUtils.disableRenderer(exoPlayer, trackSelector, C.TRACK_TYPE_AUDIO);
                    CYIExoPlayerUtils.disableRenderer(exoPlayer, trackSelector, C.TRACK_TYPE_VIDEO);
                    CYIExoPlayerUtils.disableRenderer(exoPlayer, trackSelector, C.TRACK_TYPE_TEXT);
                    exoPlayer.removeListener(exoPlayerEventListener);

                    // A player still preparing is stopped and flagged so onActivityResumed builds
                    // a new one from the stored URL.
                    if (inPreparePlayerState) {
                        shouldPrepareOnResume = true;
                        exoPlayer.stop();
                    }
                }

                // The views are released even in background mode, since the surface goes away with
                // the activity.
                releaseSurface();
            }
        }

        // Re-enable video rendering when the Activity resumes.
        @Override
        public void onActivityResumed(CYIActivity activity) {
            // A new surface is built each time, whether or not a player exists.
            Log.d(
                    LOG_TAG,
                    "Activity is resuming. Re-creating surface and adding view to hierarchy. Video will remain paused."
            );

            createAndAttachSurface();

            if (exoPlayer != null) {
                if(!enableBackgroundPlayback) {
                    // The listener is reattached before the renderers come back so state changes
                    // from here on reach the engine again.
                    exoPlayer.addListener(exoPlayerEventListener);
                    CYIExoPlayerUtils.enableRenderer(exoPlayer, trackSelector, C.TRACK_TYPE_AUDIO);
                    CYIExoPlayerUtils.enableRenderer(exoPlayer, trackSelector, C.TRACK_TYPE_VIDEO);
                    CYIExoPlayerUtils.enableRenderer(exoPlayer, trackSelector, C.TRACK_TYPE_TEXT);
                    // Focus is requested again only for a player that is ready and set to play.
                    if (exoPlayer.getPlaybackState() == Player.STATE_READY
                            && exoPlayer.getPlayWhenReady()) {
                        audioManager.requestAudioFocus(
                                audioManagerListener,
                                AudioManager.STREAM_MUSIC,
                                AudioManager.AUDIOFOCUS_GAIN
                        );
                    }
                }

                // Seeks to the position saved on pause.
                if(!enableBackgroundPlayback)
                    exoPlayer.seekTo(onResumeSeekTime);
            }

            // The flag is cleared first, then the player is rebuilt from currentURL and
            // currentVideoType.
            if (shouldPrepareOnResume) {
                shouldPrepareOnResume = false;
                createAndInitializeExoplayer(currentURL, currentVideoType);
            }
        }
    }
    /**
     * Only session manager errors are acted on; they reach the engine through nativeOnPlayerError
     * as playback errors do.
     */
    private class CYIDrmListener implements DefaultDrmSessionManager.EventListener {
        @Override
        public void onDrmKeysLoaded() {

        }
        @Override
        public void onDrmSessionManagerError(Exception e) {
            Log.e(LOG_TAG, "onDrmSessionManagerError: " + e.getMessage());
            // Pointer and message are copied into finals so the posted runnable can capture them.
            final long nativePointerArg = nativePointer;
            final String e_message = e.getMessage();
            CYITextureView.postToEngineQueue(new Runnable() {
                @Override
                public void run() {
                    nativeOnPlayerError(nativePointerArg, e_message);
                }
            });
        }
        @Override
        public void onDrmKeysRestored() {

        }

        @Override
        public void onDrmKeysRemoved() {

        }
    }
    // Show captions when enabled, or when a forced track matches the selected audio language.
    private void updateCaptions() {
        // Example: captions off, audio language fr, a forced French text track present, so
        // selectForcedTrack returns true and the text renderer stays on.
        boolean captionsAreEnabled = closedCaptionsEnabled;
        if (!captionsAreEnabled) {
            captionsAreEnabled =
                    CYIExoPlayerUtils.selectForcedTrack(exoPlayer, trackSelector, C.TRACK_TYPE_TEXT, selectedAudioLanguage);
        }

        if (captionsAreEnabled) {
            CYIExoPlayerUtils.enableRenderer(exoPlayer, trackSelector, C.TRACK_TYPE_TEXT);
        }  else {
            CYIExoPlayerUtils.disableRenderer(exoPlayer, trackSelector, C.TRACK_TYPE_TEXT);
        }
    }

    /**
     * Minimum and maximum buffer durations in milliseconds; the no-argument form takes ExoPlayer's
     * DefaultLoadControl defaults.
     */
    public static class BufferLength {
        public int nMin;
        public int nMax;

        public BufferLength() {
            nMin = DefaultLoadControl.DEFAULT_MIN_BUFFER_MS;
            nMax = DefaultLoadControl.DEFAULT_MAX_BUFFER_MS;
        }

        public BufferLength(int nMin, int nMax) {
            this.nMin = nMin;
            this.nMax = nMax;
        }
    }
    /**
     * One instance per player, updated in place by _getStatistics; -1 marks a value not measured
     * yet.
     */
    public class Statistics {
        public boolean bIsLive = false;
        public float fBitrateKbps = -1.0f;
        public float fDefaultBitrateKbps = -1.0f;
        public float fBufferLengthMs = -1.0f;
        public float fMinimumBufferLengthMs = -1.0f;
        public float fFramesPerSecond = -1.0f;
    }

    //Methods that are used internaly.

    //This method is called from java internally but it will trigger an execution on the engine thread.
    public void createAndInitializeExoplayer(String currentURL, int videoTypeIndex) {
        // The index is resolved before anything is released, so a bad index throws while the old
        // player is still intact.
        VideoType videoType = videoTypeValues[videoTypeIndex];
        // release the previously initialized exo player
        _cleanup();
        // create a fresh track selection list
        CYIExoPlayerUtils.resetCurrentlySelectedTrackList();

        // Gets whatever DRM manager is stored now, which may be null for clear content.
        CYIRenderersFactory renderersFactory = new CYIRenderersFactory(CYIActivity.getCurrentActivity(), drmSessionManager);

        AdaptiveTrackSelection.Factory videoTrackSelectionFactory =
                new AdaptiveTrackSelection.Factory(bandwidthMeter);

        trackSelector = new DefaultTrackSelector(videoTrackSelectionFactory);

        //Apply the configured max bitrate to the new track selector
        _setMaxBitrate(maxBitrate);

        // The buffer request is read under the lock and the same object becomes the session's
        // reported value; the two playback-start durations stay at the defaults.
        DefaultLoadControl.Builder builder = new DefaultLoadControl.Builder();
        synchronized (bufferLengthLocker) {
            builder.setBufferDurationsMs(
                bufferLength.nMin,
                bufferLength.nMax,
                DefaultLoadControl.DEFAULT_BUFFER_FOR_PLAYBACK_MS,
                DefaultLoadControl.DEFAULT_BUFFER_FOR_PLAYBACK_AFTER_REBUFFER_MS
            );
            //cache the currently returned buffer length values
            currentSessionBufferLength = bufferLength;
        }
        DefaultLoadControl loadControl = builder.createDefaultLoadControl();

        exoPlayer =
                ExoPlayerFactory.newSimpleInstance(renderersFactory, trackSelector, loadControl);

        // A new listener per player, so removeListener in _cleanup and the lifecycle listener
        // always refers to this player's listener.
        exoPlayerEventListener = new CYIExoPlayerListener();
        exoPlayer.addListener(exoPlayerEventListener);

        exoPlayer.setVideoSurfaceView(surface);
        // Cues from the text renderer arrive in onCues, which forwards them to the subtitle view.
        exoPlayer.addTextOutput(this);

        if(enableBackgroundPlayback) {
            notificationManager.setPlayer(exoPlayer);
        }

        BaseMediaSource mediaSource;
        // HLS and DASH get their own sources; any other type, SMOOTH_STREAMING included, uses the
        // extractor source for a single media file.
        switch (videoType) {
            case HLS:
                HlsMediaSource.Factory hlsfactory = new HlsMediaSource.Factory(mediaDataSourceFactory);
                mediaSource = hlsfactory.createMediaSource(Uri.parse(currentURL), mainHandler, null);
                break;
            case DASH:
                // DASH chunks load through the metered factory, while the manifest factory is
                // built without a transfer listener.
                DashMediaSource.Factory dashfactory =
                        new DashMediaSource.Factory(
                                new DefaultDashChunkSource.Factory(mediaDataSourceFactory),
                                buildDataSourceFactory(null));
                mediaSource = dashfactory.createMediaSource(Uri.parse(currentURL), mainHandler, null);
                break;
            case OTHER:
            default:
                ExtractorMediaSource.Factory otherSourceFactory = new ExtractorMediaSource.Factory(mediaDataSourceFactory);
                mediaSource = otherSourceFactory.createMediaSource(Uri.parse(currentURL), mainHandler, null);
                break;
        }
        // Both flags reset position and state, so each prepare starts from the beginning with a
        // fresh timeline.
        exoPlayer.prepare(mediaSource, true, true);
        inPreparePlayerState = true;

        final long nativePointerArg = nativePointer;
        CYITextureView.postToEngineQueue(new Runnable() {
            @Override
            public void run() {
                // Tells the engine at once, with playWhenReady true and a fixed state code, before
                // any real player callback arrives.
                nativeOnPlayerStateChanged(nativePointerArg, true, 5);
            }
        });
    }


    private void createAndAttachSurface() {
        CYIActivity activity = CYIActivity.getCurrentActivity();

        // The views of an earlier prepare that was not stopped are released first, so the video
        // parent is not added to the main layout a second time.
        releaseSurface();
        // Surface and subtitle view are new objects each time; the containers are reused.
        surface = new SurfaceView(activity);
        videoAndSubtitleContainer.addView(surface);
        // Index 0 draws the video first in the main layout, so its other children are drawn over
        // it.
        activity.getMainLayout().addView(videoPositionParent, 0);
        // Make the surface fill its container.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        surface.setLayoutParams(params);

        // Added after the surface, so in the FrameLayout the subtitles draw above the video.
        subtitleView = new SubtitleView(activity);
        subtitleView.setLayoutParams(new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        videoAndSubtitleContainer.addView(subtitleView);

        // An existing player, as after a resume, is rebound to the new surface.
        if (exoPlayer != null) {
            exoPlayer.setVideoSurfaceView(surface);
        }

        configureSubtitles();
    }

    /**
     * Views are removed from their parents and the fields cleared, so onCues drops cues until
     * createAndAttachSurface runs again.
     */
    private void releaseSurface() {
        videoAndSubtitleContainer.removeView(surface);
        surface = null;

        videoAndSubtitleContainer.removeView(subtitleView);
        subtitleView = null;

        CYIActivity activity = CYIActivity.getCurrentActivity();
        // Without a current activity the container stays in the old main layout.
        if (activity != null) {
            activity.getMainLayout().removeView(videoPositionParent);
        }
    }

    /**
     * Forwards every state change and error to the engine and manages audio focus and the tray
     * when playback becomes ready.
     */
    class CYIExoPlayerListener implements Player.EventListener {
        @Override
        public void onPlayerStateChanged(final boolean playWhenReady, final int playbackState) {
            Log.d(LOG_TAG, "onPlayerStateChanged " + playbackState);
            // Every state change is posted to the engine, including those that need no handling
            // here.
            final long nativePointerArg = nativePointer;
            CYITextureView.postToEngineQueue(new Runnable() {
                @Override
                public void run() {
                    nativeOnPlayerStateChanged(nativePointerArg, playWhenReady, playbackState);
                }
            });

            switch (playbackState) {
                case Player.STATE_READY: {
                    // Focus and the tray player are handled only when ready and set to play; the
                    // tray's ongoing flag follows playing in both cases.
                    boolean playing = exoPlayer.getPlayWhenReady();
                    if(playing) {
                        audioManager.requestAudioFocus(
                                audioManagerListener,
                                AudioManager.STREAM_MUSIC,
                                AudioManager.AUDIOFOCUS_GAIN
                        );

                        if(enableBackgroundPlayback) {
                            notificationManager.setPlayer(exoPlayer);
                        }
                    }
                    notificationManager.setOngoing(playing);
                    break;
                }
            }
            // Any state change ends the preparing phase that the lifecycle listener checks.
            inPreparePlayerState = false;
        }

        @Override
        public void onPositionDiscontinuity(int reason) {

        }
        @Override
        public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {

        }
        @Override
        public void onSeekProcessed() {

        }
        @Override
        public void onPlayerError(ExoPlaybackException e) {
            final long nativePointerArg = nativePointer;
            final String e_message;
            // The message comes from the cause for the error type, with a generic text for any
            // other type.
            switch (e.type) {
                case ExoPlaybackException.TYPE_SOURCE:
                    e_message = e.getSourceException().getMessage();
                    break;
                case ExoPlaybackException.TYPE_RENDERER:
                    e_message = e.getRendererException().getMessage();
                    break;
                case ExoPlaybackException.TYPE_UNEXPECTED:
                    e_message = e.getUnexpectedException().getMessage();
                    break;
                default:
                    e_message = "A player error occurred.";
                    break;
            }
            CYITextureView.postToEngineQueue(new Runnable() {
                @Override
                public void run() {
                    nativeOnPlayerError(nativePointerArg, e_message);
                }
            });
        }

        @Override
        public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {

        }

        @Override
        public void onLoadingChanged(boolean isLoading) {

        }

        @Override
        public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {

        }

        @Override
        public void onTimelineChanged(Timeline timeline, Object manifest, int reason) {

        }

        @Override
        public void onRepeatModeChanged(int repeatMode) {

        }
    }

    /**
     * Swaps the default video renderer for one that reports size changes and counts rendered
     * frames; the DRM manager passed in reaches the renderers.
     */
    public class CYIRenderersFactory  extends DefaultRenderersFactory {
        public CYIRenderersFactory(Context context) { super(context); }

        public CYIRenderersFactory(
                Context context,
                DrmSessionManager<FrameworkMediaCrypto> drmSessionManager
        ) { super(context, drmSessionManager); }
        
        @Override
        protected void buildVideoRenderers(Context context,
                                           DrmSessionManager<FrameworkMediaCrypto> drmSessionManager,
                                           long allowedVideoJoiningTimeMs, Handler eventHandler,
                                           VideoRendererEventListener eventListener, int extensionRendererMode,
                                           ArrayList<Renderer> out) {
            // Only this one video renderer is added; 50 is passed as maxDroppedFramesToNotify.
            out.add(new CYIMediaCodecVideoRenderer(context, MediaCodecSelector.DEFAULT,
                            allowedVideoJoiningTimeMs, drmSessionManager, eventHandler, eventListener,
                            50));
        }

        class CYIMediaCodecVideoRenderer extends MediaCodecVideoRenderer {

            CYIMediaCodecVideoRenderer(Context context, MediaCodecSelector mediaCodecSelector){
                super(context, mediaCodecSelector);
            }

            public CYIMediaCodecVideoRenderer(
                    Context context,
                    MediaCodecSelector mediaCodecSelector,
                    long allowedJoiningTimeMs,
                    DrmSessionManager<FrameworkMediaCrypto> drmSessionManager,
                    Handler eventHandler,
                    VideoRendererEventListener eventListener,
                    int maxDroppedFramesToNotify) {
                // The false argument is playClearSamplesWithoutKeys, so clear samples wait for DRM
                // keys.
                super(
                     context,
                     mediaCodecSelector,
                     allowedJoiningTimeMs,
                     drmSessionManager,
                     false,
                     eventHandler,
                     eventListener,
                     maxDroppedFramesToNotify);
            }

            @Override
            protected void onInputFormatChanged(final Format format) throws ExoPlaybackException {
                // Runs on each format change, as in an adaptive switch from 1280x720 to 1920x1080,
                // and reports the new width and height.
                super.onInputFormatChanged(format);
                final long nativePointerArg = nativePointer;
                CYITextureView.postToEngineQueue(new Runnable() {
                    @Override
                    public void run() {
                        nativeOnVideoSizeChanged(nativePointerArg, format.width, format.height);
                    }
                });
            }

            @Override
            protected void renderOutputBuffer(MediaCodec codec, int index, long presentationTimeUs) {
                // Both render paths count a frame; the V21 variant is the one ExoPlayer uses on
                // API 21 and later.
                super.renderOutputBuffer(codec, index, presentationTimeUs);
                updateFPS();
            }

            @Override
            protected void renderOutputBufferV21(MediaCodec codec, int index, long presentationTimeUs,
                                                 long releaseTimeNs) {
                super.renderOutputBufferV21(codec, index, presentationTimeUs, releaseTimeNs);
                updateFPS();
            }
        }
    }
    /**
     * Focus handling is turned off before pausing, so a later focus gain does not resume a video
     * paused on purpose.
     */
    public void pauseVideo() {
        if(exoPlayer != null) {
            shouldHandleAudioFocusChange = false;
            exoPlayer.setPlayWhenReady(false);
        }
    }
    private class CYIAudioManagerListener implements AudioManager.OnAudioFocusChangeListener {
        @Override
        public void onAudioFocusChange(int focusChange) {
            // Only full gain and full loss are acted on; transient losses and ducking are ignored.
            if (shouldHandleAudioFocusChange) {
                switch (focusChange) {
                    case AudioManager.AUDIOFOCUS_GAIN:
                        exoPlayer.setPlayWhenReady(true);
                        break;
                    case AudioManager.AUDIOFOCUS_LOSS:
                        exoPlayer.setPlayWhenReady(false);
                        break;
                }
            }
        }
    }
    /**
     * Pauses playback when the platform signals audio is becoming noisy, such as headphones being
     * unplugged, if that option is on.
     */
    private class HeadphoneJackHandler extends BroadcastReceiver {
        private boolean mRegistered;

        @Override
        public void onReceive(Context context, Intent intent) {
            // Acts only for a ready player and posts to the main looper, where the other player
            // control calls run.
            if (pauseOnHeadphonesUnplugged && exoPlayer != null
                    && exoPlayer.getPlaybackState() == Player.STATE_READY) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        pauseVideo();
                    }
                });
            }
        }
        public void register() {
            CYIActivity activity = CYIActivity.getCurrentActivity();
            if (activity != null) {
                // Registered on the application context so the receiver does not depend on the
                // current activity instance.
                activity.getApplicationContext().registerReceiver(
                        this,
                        new IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY)
                );
                mRegistered = true;
            }
        }
        public void unregister() {
            // The flag prevents unregistering a receiver that was never registered; it stays set
            // when no activity is current.
            if (mRegistered) {
                CYIActivity activity = CYIActivity.getCurrentActivity();
                if (activity != null) {
                    activity.getApplicationContext().unregisterReceiver(this);
                    mRegistered = false;
                }
            }
        }
    }
    // Overridden TextOutput interface
    @Override
    public void onCues(List<Cue> cues) {
        // Cues are dropped while the views are released; bringToFront keeps the subtitles above
        // the surface.
        if (subtitleView != null) {
            subtitleView.bringToFront();
            subtitleView.onCues(cues);
        }
    }

    /**
     * Publishes the count of frames rendered in the window that just ended: at 60 frames per
     * second the 60th frame after a publish finds one second passed and sets currentFPS to 60.
     */
    private void updateFPS() {
        long currentFPSUpdateTimeNs = System.nanoTime();
        long timepassedNs =  currentFPSUpdateTimeNs - previousFPSUpdateTimeNs;
        fpsCount = fpsCount + 1;

        // Count rendered frames and publish the total once at least a second has passed.
        if (timepassedNs >= ONE_SECOND_NS) {
            currentFPS = fpsCount;
            fpsCount = 0;
            previousFPSUpdateTimeNs = currentFPSUpdateTimeNs;
        }
    }

    /**
     * Engine entry points, invoked only from runnables posted with
     * CYITextureView.postToEngineQueue.
     */
    native void nativeOnPlayerStateChanged(long objPointer, boolean playWhenReady, int playbackState);
    native void nativeOnPlayerError(long objPointer, String message);
    native void nativeOnVideoSizeChanged(long objPointer, int width, int height);
}
