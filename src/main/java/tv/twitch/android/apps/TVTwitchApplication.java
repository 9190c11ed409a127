/*
 * Application subclass that adds nothing to the default start-up.
 */
package tv.twitch.android.apps;

import android.app.Application;

public class TVTwitchApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
    }
}
