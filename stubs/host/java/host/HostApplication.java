// Host side, not the app: the app's own Application with the stand-in servers brought up first,
// so that what the app asks for as it starts (the mobile configuration) finds them listening, as
// it would find the real network on a device. AppSession runs the app under it. Before the app
// starts, it makes the device the run stands for (see device()) and puts the TV home screen's
// provider in place (TvHomeScreenProvider.install).
package host;

import android.os.Build;

import org.robolectric.shadows.ShadowBuild;
import org.robolectric.util.ReflectionHelpers;

import tv.twitch.android.apps.TwitchApplication;

public class HostApplication extends TwitchApplication {
    @Override
    public void onCreate() {
        device();
        try {
            Servers.startAll();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        TvHomeScreenProvider.install(this);
        super.onCreate();
    }

    /**
     * The device from the system properties host.device.sdk (the API level the app sees in
     * Build.VERSION.SDK_INT; the framework under it stays Robolectric's SDK 35),
     * host.device.manufacturer and host.device.model (Build.MANUFACTURER, Build.MODEL).
     */
    private static void device() {
        String sdk = System.getProperty("host.device.sdk");
        if (sdk != null) {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Integer.parseInt(sdk));
        }
        if (System.getProperty("host.device.manufacturer") != null) {
            ShadowBuild.setManufacturer(System.getProperty("host.device.manufacturer"));
        }
        if (System.getProperty("host.device.model") != null) {
            ShadowBuild.setModel(System.getProperty("host.device.model"));
        }
    }
}
