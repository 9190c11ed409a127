// Host side, not the app: the app's own Application with the stand-in servers brought up first,
// so that what the app asks for as it starts (the mobile configuration) finds them listening, as
// it would find the real network on a device. AppSession runs the app under it.
package host;

import tv.twitch.android.apps.TwitchApplication;

public class HostApplication extends TwitchApplication {
    @Override
    public void onCreate() {
        try {
            Servers.startAll();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        super.onCreate();
    }
}
