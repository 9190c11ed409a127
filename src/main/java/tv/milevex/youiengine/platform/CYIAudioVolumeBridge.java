package tv.milevex.youiengine.platform;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Build;

/**
 * Android-side wrapper of the AudioVolumeBridge.
 */
public class CYIAudioVolumeBridge extends BroadcastReceiver
{
    /**
     * The one registered receiver. Because it is static, start and stop must use contexts whose
     * register and unregister calls match.
     */
    private static CYIAudioVolumeBridge instance;

    /**
     * Gets the current volume ranged by a fraction of their maximal value between 0.0 and 1.0.
     * @return A float representing the current volume.
     */
    public static float getVolume( Context context )
    {
        AudioManager audioManager = (AudioManager)context.getSystemService( Context.AUDIO_SERVICE );
        // max is a float so that the division is not integer division. For example, 7 of 15 gives
        // about 0.467.
        float max = audioManager.getStreamMaxVolume( AudioManager.STREAM_MUSIC );
        return audioManager.getStreamVolume( AudioManager.STREAM_MUSIC ) / max;
    }

    /**
     * Adjusts the current volume ranged by a fraction of their maximal value between 0.0 and 1.0.
     * @param volume A float ranging between 0.0 and 1.0.
     */
    public static void adjustVolume( float volume, Context context )
    {
        AudioManager audioManager = ( AudioManager )context.getSystemService( Context.AUDIO_SERVICE );
        int max = audioManager.getStreamMaxVolume( AudioManager.STREAM_MUSIC );
        // The result is truncated: 0.5 × 15 = 7.5 becomes 7. There is no clamping, so the value
        // passed on scales directly with volume. FLAG_SHOW_UI shows the system volume UI.
        int newVolume = (int) (volume * max);
        audioManager.setStreamVolume( AudioManager.STREAM_MUSIC, newVolume, AudioManager.FLAG_SHOW_UI );
    }

    /**
     * Sets the muting of all audio.
     * @param bShouldMute A boolean representing whether or not to mute all audio.
     */
    public static void setMute( boolean bShouldMute, Context context )
    {
        AudioManager audioManager = ( AudioManager )context.getSystemService( Context.AUDIO_SERVICE );
        // ADJUST_MUTE and ADJUST_UNMUTE only exist from API 23, so older systems use
        // setStreamMute.
        if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.M )
        {
            if( bShouldMute )
            {
                audioManager.adjustStreamVolume( AudioManager.STREAM_MUSIC, AudioManager.ADJUST_MUTE, 0 );
            }
            else
            {
                audioManager.adjustStreamVolume( AudioManager.STREAM_MUSIC, AudioManager.ADJUST_UNMUTE, 0 );
            }
        }
        else
        {
            audioManager.setStreamMute( AudioManager.STREAM_MUSIC, bShouldMute );
        }
    }

    /**
     * Signal to listen for changes in the volume/mute of all audio.
     */
    public static void startObservingVolumeChanges( Context context )
    {
        // Repeated calls register only once, until stop clears the instance.
        if ( instance == null )
        {
            instance = new CYIAudioVolumeBridge();
            IntentFilter filter = new IntentFilter();
            filter.addAction( "android.media.VOLUME_CHANGED_ACTION" );
            context.registerReceiver( instance, filter );
        }
    }

    /**
     * Signal to stop listening for changes in the volume/mute of all audio.
     */
    public static void stopObservingVolumeChanges( Context context )
    {
        if ( instance != null )
        {
            context.unregisterReceiver( instance );
            instance = null;
        }
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        // -1 marks a missing extra. Only a present media volume that differs from the previous
        // one is forwarded; the other streams' changes are not the volume the engine sets.
        int streamType = intent.getIntExtra( "android.media.EXTRA_VOLUME_STREAM_TYPE", -1 );
        int volume = intent.getIntExtra( "android.media.EXTRA_VOLUME_STREAM_VALUE", -1 );
        int prevVolume = intent.getIntExtra( "android.media.EXTRA_PREV_VOLUME_STREAM_VALUE", -1 );
        if (streamType == AudioManager.STREAM_MUSIC && volume >= 0 && volume != prevVolume)
        {
            // The engine gets the raw stream index, not the 0.0 to 1.0 fraction that getVolume
            // returns.
            nativeVolumeChangedEvent( volume );
        }
    }

    private native void nativeVolumeChangedEvent( int volume );
}
