package tv.milevex.youiengine.platform;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import java.util.UUID;

/**
 * Android-side wrapper of the DeviceUtilityAndroidBridge.
 */
public class CYIDeviceUtility
{
    private static final String LOG_TAG = CYIDeviceUtility.class.getSimpleName();

    /**
     * Wrapper of the android API to get the device model for the application manifest
     */
    static String _getDeviceModel()
    {
        return Build.MODEL;
    }

    /**
     * Wrapper of the android API to get the OS version for the application manifest
     */
    static String _getOSVersion()
    {
        return Build.VERSION.RELEASE;
    }

    /**
     * Wrapper of the Android API to get the SDK version
     */
    static int _getSDKVersion()
    {
        return Build.VERSION.SDK_INT;
    }

    /**
     * Returns a pseudo-unique ID for the device.
     * @param context The Activity context needed to read permission and value unique to the device/app hybrid
     */
    static String _getDeviceUuid( Context context )
    {
        // Without READ_PHONE_STATE both strings stay empty, so the device and SIM parts are the
        // same on every device.
        String tmDevice = "", tmSerial = "";
        if( context.checkCallingOrSelfPermission( "android.permission.READ_PHONE_STATE" ) == PackageManager.PERMISSION_GRANTED )
        {
            TelephonyManager tm = ( TelephonyManager )context.getSystemService( Context.TELEPHONY_SERVICE );
            // Concatenating with "" turns a null result into the text "null" instead of throwing.
            tmDevice = "" + tm.getDeviceId();
            tmSerial = "" + tm.getSimSerialNumber();
        }
        else
        {
            Log.e( LOG_TAG, "'READ_PHONE_STATE' permission is required to get the device UID." );
        }

        String androidId = "" + Settings.Secure.getString(
                context.getContentResolver(),
                Settings.Secure.ANDROID_ID );

        // Android id hash in the high bits, device id and SIM serial hashes combined in the low bits
        long mostSigBits = androidId.hashCode();
        long leastSigBits = ((long) tmDevice.hashCode() << 32) | (tmSerial.hashCode() & 0xffffffffL);
        UUID deviceUuid = new UUID( mostSigBits, leastSigBits );
        return deviceUuid.toString();
    }

    /**
     * Callback for the GetAdvertisingId method
     */
    private static native void nativeSetAdvertisingId( String advertisingId );

    /**
     *  Wrapper of the Google APIs for accessing the advertising identifier
     */
    static void _getAdvertisingId(Context context)
    {
        // The context must be an Activity, because the result is handed back on its UI thread.
        final Activity activity = ( Activity ) context;

        // getAdvertisingIdInfo blocks and may not be called on the main thread, so the lookup runs
        // on a new thread.
        new Thread( new Runnable()
        {
            @Override
            public void run()
            {
                // An empty string is sent when ad tracking is limited or when the lookup fails.
                String advertisingId = "";
                try
                {
                    AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo( context );
                    boolean bShouldSubmitId = !adInfo.isLimitAdTrackingEnabled();
                    if( bShouldSubmitId )
                    {
                        advertisingId = adInfo.getId();
                    }
                }
                catch ( Exception e )
                {
                    Log.e( LOG_TAG, "Could not get advertising identifier" );
                }

                final String fAdvertisingId = advertisingId;
                activity.runOnUiThread( new Runnable()
                {
                    @Override
                    public void run()
                    {
                        nativeSetAdvertisingId( fAdvertisingId );
                    }
                } );
            }
        } ).start();
    }

}
