/*
 * Declares only signatures, so units of positions and bitrates, and when callbacks fire, are up to
 * each implementation. Listeners are added and removed by identity of the object passed in, and
 * each listener gets state changes, size changes and errors through separate callbacks.
 */
package tv.twitch.android.player;

import android.net.Uri;
import android.view.Surface;

import java.util.Set;

/**
 * A media player: loads a stream or video, plays it and reports its state, size and errors to
 * its listeners. SystemPlayer implements it over android.media.MediaPlayer.
 */
public interface Player {
    /** What a player tells about itself. */
    interface Listener {
        /**
         * Receives one of the five State values: IDLE, READY, BUFFERING, PLAYING or ENDED.
         */
        void onStateChange(State state);

        void onVideoSizeChanged(int width, int height);

        /**
         * getResult on the exception gives its MediaResult kind, and getMessage gives the text it
         * was built with.
         */
        void onError(MediaException exception);
    }

    void addListener(Listener listener);

    int getAudioSessionId();

    boolean getAutoSwitchQuality();

    long getAverageBitrate();

    long getBandwidthEstimate();

    long getBufferedPosition();

    long getDuration();

    long getLiveLatency();

    long getPlayingPosition();

    /**
     * Returned as a Set, so no order is implied; Quality defines no equals, so entries are
     * distinct objects.
     */
    Set<Quality> getQualities();

    Quality getQuality();

    State getState();

    Statistics getStatistics();

    String getVersion();

    boolean isMuted();

    boolean isSeekable();

    void load(Uri uri);

    void load(Uri uri, String mediaType);

    void pause();

    void play();

    void release();

    void removeListener(Listener listener);

    void seekTo(long position);

    void setAutoInitialBitrate(int bitrate);

    void setAutoMaxBitrate(int bitrate);

    void setAutoMaxVideoSize(int width, int height);

    void setAutoSwitchQuality(boolean enabled);

    void setClientId(String clientId);

    void setDeviceId(String deviceId);

    void setLiveLowLatencyEnabled(boolean enabled);

    void setLooping(boolean looping);

    void setMaxBuffer(int duration);

    void setMinBuffer(int duration);

    void setMuted(boolean muted);

    void setPlaybackRate(float rate);

    void setQuality(Quality quality);

    void setQuality(Quality quality, boolean adaptive);

    void setSurface(Surface surface);

    void setVolume(float volume);
}
