package tv.milevex.youiengine.platform;

import android.app.Activity;
import android.content.Context;
import android.view.WindowManager;

/**
 * Android-side wrapper of the DevicePowerManagementBridge
 */
public class CYIDevicePowerManagementBridge
{
    /**
     * Android method for setting the KeepScreenOn flag
     * @param bKeepScreenOn Boolean to set the KeepScreenOn flag for the app.
     * @param context The app context
     */
    public static void _keepDeviceScreenOn( boolean bKeepScreenOn, Context context )
    {
        // We can only change what the keepScreenOn flag in the
        // UI thread.
        final Activity activity = ( Activity ) context;
        if( bKeepScreenOn )
        {
            activity.runOnUiThread( new Runnable() {
                @Override
                public void run()
                {
                    activity.getWindow().addFlags( WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON );
                }
            } );
        }
        else
        {
            activity.runOnUiThread( new Runnable() {
                @Override
                public void run()
                {
                    activity.getWindow().clearFlags( WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON );
                }
            } );
        }
    }
}
