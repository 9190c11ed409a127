/*
 * Keeps an unpacked copy of the packaged asset folder under the app's private files directory in
 * step with the installed version code. copyAssetsIfRequired compares the version code stored in
 * private preferences with the current one. If a different version had been recorded, it deletes
 * the old copy. It then copies the asset folder through CYIFileUtilities and records the new
 * version only after a full copy succeeds, so a failed copy is tried again on the next call.
 */
package tv.milevex.youiengine;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import java.io.File;

public final class CYIAppUtilities {
    private static final String LOG_TAG = "CYIAppUtilities";

    public static final String APP_MAIN_PREFERENCES_NAME = "AppMainPreferences";
    public static final String APP_VERSION_PREFERENCE_KEY = "AppVersion";

    private CYIAppUtilities() {
    }

    public static boolean copyAssetsIfRequired(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(APP_MAIN_PREFERENCES_NAME, Context.MODE_PRIVATE);
        int appVersion = getVersionCode(context);
        // -1 marks a first run with nothing recorded, so no delete happens before the first copy.
        int storedAppVersion = sharedPreferences.getInt(APP_VERSION_PREFERENCE_KEY, -1);
        String assetsPath = context.getFilesDir().toString() + "/assets";

        if (storedAppVersion == appVersion) {
            return true;
        } else if (storedAppVersion != -1) {
            Log.i(LOG_TAG, "App upgraded detected. Deleting assets from app version: " + storedAppVersion);
            CYIFileUtilities.deleteFileRecursive(new File(assetsPath));
        }
        Log.i(LOG_TAG, "Copying assets for app version: " + appVersion);
        if (CYIFileUtilities.copyAssetFolder(context.getAssets(), "assets", assetsPath)) {
            // Written only after the copy succeeds, and commit() writes synchronously, so the
            // version is stored before true is returned.
            sharedPreferences.edit().putInt(APP_VERSION_PREFERENCE_KEY, appVersion).commit();
            return true;
        }
        return false;
    }

    public static int getVersionCode(Context context) {
        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return pInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(LOG_TAG, "You.i Engine package not found");
            return -1;
        }
    }

    public static String getVersionName(Context context) {
        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(LOG_TAG, "You.i Engine package not found");
        }
        return "";
    }
}
