/*
 * Handles broadcasts, and only on API 26 or later, schedules an immediate channel sync in two
 * cases: when the system asks the app to initialize its programs, or when the device locale
 * changes.
 */
package tv.twitch.android.recommendations.api26;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import timber.log.Timber;

@TargetApi(Build.VERSION_CODES.O)
public class InitializeChannelsReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		Timber.d("onReceive(): " + intent);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			// The action is matched by suffix rather than by full equality, so any action ending
			// in the initialize-programs string starts the sync.
			if (intent.getAction().endsWith("android.media.tv.action.INITIALIZE_PROGRAMS")) {
				SyncChannelsJobService.scheduleImmediate(context);
			} else if (intent.getAction().equals(Intent.ACTION_LOCALE_CHANGED)) {
				Timber.d("Locale changed, scheduling job");
				SyncChannelsJobService.scheduleImmediate(context);
			}
		}
	}
}
