/*
 * Reports whether closed captions are enabled in the device settings by querying the system
 * CaptioningManager. init must run first to cache that manager in a static field. Until then, or
 * on SDK levels below KITKAT where the field stays null, the status query logs an error and
 * returns false.
 */
package tv.milevex.youiengine.platform;

import android.content.Context;
import android.os.Build;
import android.util.Log;
import android.view.accessibility.CaptioningManager;

/**
 * Android-side wrapper of the CCBWrapper (ClosedCaptionsWrapper).
 * Fetches the device's Closed Captions settings.
 * 
 * Permissions Required: None
 *
 */
public class CYIClosedCaptionsStatusBridge
{
    static final boolean mbCaptionsServiceAvailable = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT);
    static CaptioningManager mCaptioningManager;

    public static void init( Context context )
    {
        // The null check means repeated init calls keep the first manager and do not query the
        // service again.
        if ( mCaptioningManager == null && mbCaptionsServiceAvailable )
        {
            mCaptioningManager = ( CaptioningManager )context.getSystemService( Context.CAPTIONING_SERVICE );
        }
    }

    static boolean _getClosedCaptionsStatus( Context context )
    {
        if ( mCaptioningManager != null )
        {
            return mCaptioningManager.isEnabled();
        }
        else
        {
            Log.e( "CYIClosedCaptionsStatusBridge", "Closed captions status requested before the captions bridge " +
                    "has been initialized. The bridge is initialized by CYIActivity.initPlatformBridges in " +
                    "CYIActivity.onCreate, was onCreate overridden without calling CYIActivity.initPlatformBridges?" );
        }

        return false;
    }
}
