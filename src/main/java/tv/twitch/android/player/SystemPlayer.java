/*
 * Adapts android.media.MediaPlayer to the Player interface. The constructor registers MediaPlayer
 * callbacks that update the prepared, completed, buffering and percentBuffered flags. It then
 * pushes the state derived by getState, or size and error events, to every registered Listener.
 * load resets those flags and starts asynchronous preparation, so READY is reported later through
 * the prepared callback. Controls such as play, pause, seekTo, volume and surface pass straight
 * through to the MediaPlayer, while the adaptive-quality settings do nothing.
 */
package tv.twitch.android.player;

import android.content.Context;
import android.net.Uri;
import android.view.Surface;

import java.io.IOException;
import java.util.Collections;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public class SystemPlayer
    implements Player
{

    /**
     * Volume starts at 1.0 so that unmuting before any setVolume call restores full level.
     */
    public SystemPlayer(Context context) {
        buffering = false;
        prepared = false;
        completed = false;
        percentBuffered = 0;
        muted = false;
        this.context = context;
        listeners = new CopyOnWriteArraySet<Listener>();
        volume = 1.0F;
        mediaPlayer = new android.media.MediaPlayer();
        mediaPlayer.setOnBufferingUpdateListener(new android.media.MediaPlayer.OnBufferingUpdateListener() {

            public void onBufferingUpdate(android.media.MediaPlayer mediaplayer, int percent)
            {
                percentBuffered = percent;
            }
        });
        mediaPlayer.setOnPreparedListener(new android.media.MediaPlayer.OnPreparedListener() {

            public void onPrepared(android.media.MediaPlayer mediaplayer)
            {
                prepared = true;
                // The state is read after the flag is set, so listeners see READY unless playback
                // is already running or has ended.
                for (Listener listener : listeners) listener.onStateChange(getState());
            }
        });
        mediaPlayer.setOnCompletionListener(new android.media.MediaPlayer.OnCompletionListener() {

            public void onCompletion(android.media.MediaPlayer mediaplayer)
            {
                completed = true;
                for (Listener listener : listeners) listener.onStateChange(getState());
            }
        });
        mediaPlayer.setOnSeekCompleteListener(new android.media.MediaPlayer.OnSeekCompleteListener() {

            public void onSeekComplete(android.media.MediaPlayer mediaplayer)
            {
                for (Listener listener : listeners) listener.onStateChange(getState());
            }
        });
        mediaPlayer.setOnVideoSizeChangedListener(new android.media.MediaPlayer.OnVideoSizeChangedListener() {

            public void onVideoSizeChanged(android.media.MediaPlayer mediaplayer, int width, int height)
            {
                for (Listener listener : listeners) listener.onVideoSizeChanged(width, height);
            }
        });
        mediaPlayer.setOnErrorListener(new android.media.MediaPlayer.OnErrorListener() {

            public boolean onError(android.media.MediaPlayer mediaplayer, int what, int extra)
            {
                // The error codes are joined as "what:extra", for example 1 and 5 give "1:5".
                // Returning true marks the error handled, so MediaPlayer does not go on to call
                // the completion listener.
                for (Listener listener : listeners) listener.onError(new MediaException(MediaResult.Error, what + ":" + extra));
                return true;
            }
        });
        // Setting a buffering listener again replaces the earlier one, so this callback is the one
        // in effect. It also notifies listeners on each percentage update.
        mediaPlayer.setOnBufferingUpdateListener(new android.media.MediaPlayer.OnBufferingUpdateListener() {

            public void onBufferingUpdate(android.media.MediaPlayer mediaplayer, int percent)
            {
                percentBuffered = percent;
                for (Listener listener : listeners) listener.onStateChange(getState());
            }
        });
        mediaPlayer.setOnInfoListener(new android.media.MediaPlayer.OnInfoListener() {

            public boolean onInfo(android.media.MediaPlayer mediaplayer, int what, int extra)
            {
                // Only buffering start and end are tracked. Returning false leaves other info
                // codes unhandled.
                if (what == android.media.MediaPlayer.MEDIA_INFO_BUFFERING_START)
                {
                    buffering = true;
                    return false;
                }
                if (what == android.media.MediaPlayer.MEDIA_INFO_BUFFERING_END)
                {
                    buffering = false;
                }
                return false;
            }
        });
        statistics = new Statistics();
    }

    public void addListener(Listener listener)
    {
        // Null listeners are skipped, and adding the same listener twice has no effect because the
        // collection is a set.
        if (listener != null)
        {
            listeners.add(listener);
        }
    }

    public int getAudioSessionId()
    {
        return mediaPlayer.getAudioSessionId();
    }

    public boolean getAutoSwitchQuality()
    {
        return true;
    }

    public long getAverageBitrate()
    {
        return 0L;
    }

    /**
     * These getters return fixed values rather than querying the MediaPlayer.
     */
    public long getBandwidthEstimate()
    {
        return -1L;
    }

    public long getBufferedPosition()
    {
        // The buffered percentage is scaled to the duration, for example 40 percent of 120000
        // gives 48000. The cast to long before multiplying keeps the product from overflowing int.
        return (long)percentBuffered * mediaPlayer.getDuration() / 100;
    }

    public long getDuration()
    {
        return mediaPlayer.getDuration();
    }

    public long getLiveLatency()
    {
        return -1L;
    }

    public long getPlayingPosition()
    {
        return mediaPlayer.getCurrentPosition();
    }

    public Set<Quality> getQualities()
    {
        return Collections.emptySet();
    }

    public Quality getQuality()
    {
        return null;
    }

    /**
     * The checks run in priority order: playing, ended, ready, buffering, idle. Because prepared
     * stays true after preparation until the next load, BUFFERING is only reported before the
     * first prepare completes.
     */
    public State getState()
    {
        if (mediaPlayer.isPlaying())
        {
            return State.PLAYING;
        }
        if (completed)
        {
            return State.ENDED;
        }
        if (prepared)
        {
            return State.READY;
        }
        if (buffering)
        {
            return State.BUFFERING;
        } else
        {
            return State.IDLE;
        }
    }

    public Statistics getStatistics()
    {
        return statistics;
    }

    public String getVersion()
    {
        return "1.0";
    }

    public boolean isMuted()
    {
        return muted;
    }

    public boolean isSeekable()
    {
        return true;
    }

    public void load(Uri uri)
    {
        // An empty media type is passed, and the two-argument load does not read it anyway.
        load(uri, "");
    }

    public void load(Uri uri, String mediaType)
    {
        // Resetting first lets setDataSource be called again on a reused player. The two flags are
        // cleared so getState does not report the previous item as ready or ended.
        mediaPlayer.reset();
        prepared = false;
        completed = false;
        try
        {
            mediaPlayer.setDataSource(context, uri);
            mediaPlayer.prepareAsync();
        }
        catch (IOException e)
        {
            // The checked IOException from setDataSource is rethrown unchecked, because the Player
            // signature declares none.
            throw new RuntimeException(e);
        }
    }

    public void pause()
    {
        mediaPlayer.pause();
    }

    public void play()
    {
        mediaPlayer.start();
    }

    public void release()
    {
        mediaPlayer.release();
    }

    public void removeListener(Listener listener)
    {
        listeners.remove(listener);
    }

    public void seekTo(long position)
    {
        // The position is narrowed to int, which is the type MediaPlayer.seekTo accepts.
        mediaPlayer.seekTo((int)position);
    }

    /**
     * This setter and the other empty ones that follow accept their arguments and change nothing.
     */
    public void setAutoInitialBitrate(int bitrate)
    {
    }

    public void setAutoMaxBitrate(int bitrate)
    {
    }

    public void setAutoMaxVideoSize(int width, int height)
    {
    }

    public void setAutoSwitchQuality(boolean enabled)
    {
    }

    public void setClientId(String clientId)
    {
    }

    public void setDeviceId(String deviceId)
    {
    }

    public void setLiveLowLatencyEnabled(boolean enabled)
    {
    }

    public void setLooping(boolean looping)
    {
        mediaPlayer.setLooping(looping);
    }

    public void setMaxBuffer(int duration)
    {
    }

    public void setMinBuffer(int duration)
    {
    }

    public void setMuted(boolean mute)
    {
        // Muting zeroes the output without touching the stored volume, so unmuting restores the
        // last level set through setVolume.
        if (mute)
        {
            muted = true;
            mediaPlayer.setVolume(0.0F, 0.0F);
        } else
        {
            muted = false;
            mediaPlayer.setVolume(volume, volume);
        }
    }

    public void setPlaybackRate(float rate)
    {
    }

    public void setQuality(Quality quality)
    {
    }

    public void setQuality(Quality quality, boolean adaptive)
    {
    }

    public void setSurface(Surface surface)
    {
        mediaPlayer.setSurface(surface);
    }

    public void setVolume(float level)
    {
        // The level is remembered so that setMuted(false) can reapply it, and it is applied to
        // both channels at once.
        volume = level;
        mediaPlayer.setVolume(level, level);
    }

    private boolean buffering;
    private boolean completed;
    private Context context;
    /**
     * A copy-on-write set lets callbacks iterate over listeners while listeners are added or
     * removed.
     */
    private final Set<Listener> listeners;
    private android.media.MediaPlayer mediaPlayer;
    private boolean muted;
    /**
     * Holds the last percentage from the buffering callback, 0 to 100, and is used by
     * getBufferedPosition.
     */
    private int percentBuffered;
    private boolean prepared;
    private Statistics statistics;
    private float volume;
}
