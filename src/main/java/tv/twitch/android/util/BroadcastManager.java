/*
 * Checks once, at construction, whether the gamecast package is installed, and records the result.
 * showGamecastSettings starts that package's service with a showSettings extra.
 */
package tv.twitch.android.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;

import java.util.List;

public class BroadcastManager {

    private boolean nvidiaGamecastInstalled = false;

    public boolean isNvidiaGamecastInstalled() {
        return nvidiaGamecastInstalled;
    }

    public BroadcastManager(Context context) {

        // Flag 0 asks for no extra metadata. The result is a snapshot: installing the package
        // later does not change the flag on an existing instance.
        List<ApplicationInfo> appInfoList = context.getPackageManager().getInstalledApplications(0);

        for (final ApplicationInfo appInfo : appInfoList) {

            if (appInfo.packageName.equals("com.nvidia.nvgamecast")) {
                nvidiaGamecastInstalled = true;
                break;
            }

        }
    }

    public void showGamecastSettings(Context ctx) {
        Intent start = new Intent();
        start.setClassName("com.nvidia.nvgamecast", "com.nvidia.nvgamecast.GamecastService");
        start.putExtra("showSettings", true);
        ctx.startService(start);
    }
}
