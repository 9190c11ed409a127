/*
 * Classifies the running device from Build manufacturer and model and the UI mode, and reports
 * device facts as strings. getCurrentDevice() tests its rules in a fixed order where the first
 * match wins, and getDeviceType() maps that result to a lowercase label. getInstallSource()
 * returns a fixed value whenever a context and package manager are present. The remaining getters
 * read Build fields directly.
 */
package tv.twitch.android.apps;

import android.app.UiModeManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;

public class Device {

    /**
     * The values getCurrentDevice() can return; Android is its fallback.
     */
    public enum SupportedDevices
    {
        Android,
        AmazonFireTV,
        AmazonFireTV2,
        AmazonFireTVStick,
        AndroidTV,
        AmazonKindle,
        NvidiaShield,
        GameStick,
    }

    /**
     * Case-insensitive exact match, unlike getCurrentDevice(), which needs the exact spelling
     * Amazon.
     */
    public static boolean isAmazonDevice() {
        return Build.MANUFACTURER.toLowerCase().equals("amazon");
    }

    /**
     * Substring match, so any manufacturer name containing samsung in any letter case counts.
     */
    public static boolean isSamsungDevice() {
        return Build.MANUFACTURER.toLowerCase().contains("samsung");
    }

    /**
     * Order matters: the NVIDIA/SHIELD pair, then models starting with gamestick, then the Amazon
     * manufacturer, and only then a television UI mode, so an Amazon device in TV mode still gets
     * an Amazon value; a null context gives Android.
     */
    public static SupportedDevices getCurrentDevice(Context context) {
        SupportedDevices currentDevice = SupportedDevices.Android;

        if (context == null) {
            return currentDevice;
        }

        // Only read by the last branch.
        UiModeManager uiModeManager = (UiModeManager) context.getSystemService(Context.UI_MODE_SERVICE);

        if (Build.MANUFACTURER.equals("NVIDIA") && Build.MODEL.equals("SHIELD")) {
            currentDevice = SupportedDevices.NvidiaShield;
        }
        else if(Build.MODEL.toLowerCase().startsWith("gamestick")) {
            currentDevice = SupportedDevices.GameStick;
        }
        else if (Build.MANUFACTURER.equals("Amazon")) {
            // Any Amazon model not matched below stays AmazonKindle.
            currentDevice = SupportedDevices.AmazonKindle;
            // Exact models are tested before the AFT prefix because AFTM and AFTS also start with
            // AFT; any other AFT model becomes AmazonFireTV.
            if (Build.MODEL.equals("AFTM")) {
                currentDevice = SupportedDevices.AmazonFireTVStick;
            }
            else if (Build.MODEL.equals("AFTS")) {
				currentDevice = SupportedDevices.AmazonFireTV2;
			}
            else if (Build.MODEL.startsWith("AFT")) {
                currentDevice = SupportedDevices.AmazonFireTV;
            }
        }
        else if (uiModeManager.getCurrentModeType() == Configuration.UI_MODE_TYPE_TELEVISION) {
            currentDevice = SupportedDevices.AndroidTV;
        }

        return currentDevice;
    }

    public static String getDeviceManufacturer() {
        return Build.MANUFACTURER;
    }

    public static String getDeviceModel() {
        return Build.MODEL;
    }

    public static String getDeviceOsVersion() {
        return Build.VERSION.RELEASE;
    }

    /**
     * For example SDK_INT 28 gives android-28.
     */
    public static String getDeviceSoftware() {
        return String.format("android-%d", Build.VERSION.SDK_INT);
    }

    /**
     * AmazonFireTV and AmazonFireTV2 share the label firetv; every enum value has a case, so
     * default is not reached.
     */
    public static String getDeviceType(Context context) {
        Device.SupportedDevices device = Device.getCurrentDevice(context);

        switch(device)
        {
            case NvidiaShield:
                return "nvidia shield";
            case GameStick:
                return "gamestick";
            case AmazonKindle:
                return "amazon";
            case AmazonFireTV:
            case AmazonFireTV2:
                return "firetv";
            case AmazonFireTVStick:
                return "firetv_stick";
            case AndroidTV:
                return "androidtv";
            case Android:
                return "android";
            default:
                return  "unknown";
        }
    }

    /**
     * Returns an empty string when the context or its package manager is null.
     */
    public static String getInstallSource(Context context) {
        if (context == null) {
            return "";
        }

        PackageManager pm = context.getPackageManager();

        if (pm == null) {
            return "";
        }

        // The installer is queried, but the Amazon store is always reported
        pm.getInstallerPackageName(context.getPackageName());
        return "com.amazon";
    }

    // No-op; calling it makes sure this class and its enum are loaded.
    public static void load() {}
}
