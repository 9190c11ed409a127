/*
 * Wraps a named full-mode Wi-Fi lock from WifiManager, and acquire and release pass through to it.
 * All three methods do nothing when the Wi-Fi system service was unavailable at construction.
 */
package tv.twitch.android.Locks;

import android.content.Context;
import android.net.wifi.WifiManager;

import org.jetbrains.annotations.NotNull;

public class WifiLock
{
    /**
     * Stays null when getSystemService returns no WifiManager, which turns acquire and release
     * into no-ops.
     */
    WifiManager.WifiLock wifiLock = null;

    public WifiLock(@NotNull Context context, @NotNull String lockName)
    {
        WifiManager wifiManager = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);

        if (wifiManager != null)
        {
            wifiLock = wifiManager.createWifiLock(WifiManager.WIFI_MODE_FULL, lockName);
        }
    }

    public void acquire()
    {
        if (wifiLock != null)
        {
            wifiLock.acquire();
        }
    }

    public void release()
    {
        if (wifiLock != null)
        {
            wifiLock.release();
        }
    }
}
