/*
 * Forwards the toggle-playback and stop broadcasts to AudioOnlyNotificationService as start
 * commands with the same action, where onStartCommand handles them; a null action or any other
 * action is ignored.
 */
package tv.twitch.android.audioonly;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class PlayerRemoteControlEventReceiver extends BroadcastReceiver {

    private void sendServiceAction(Context context, String action) {
        Intent intent = new Intent(action);
        // Setting the package keeps the implicit action from resolving to a service outside this
        // app.
        intent.setPackage(context.getPackageName());
        context.startService(intent);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (action != null) {
            if (action.equals("tv.twitch.android.media.action.toggleplayback")) {
                sendServiceAction(context, "tv.twitch.android.media.action.toggleplayback");

            } else if (action.equals("tv.twitch.android.media.action.stop")) {
                sendServiceAction(context, "tv.twitch.android.media.action.stop");
            }
        }
    }
}
