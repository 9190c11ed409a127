/*
 * Reschedules the periodic recommendations job after the device finishes booting or when the
 * locale changes, and does this only on API levels from Lollipop up to, but not including, Oreo.
 */
package tv.twitch.android.recommendations.legacy;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import timber.log.Timber;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class BootReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Timber.d("onReceive(): " + intent);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            // The boot check uses endsWith rather than equals, so any action string ending in the
            // boot-completed action also matches, while the locale check needs an exact match.
            if (intent.getAction().endsWith(Intent.ACTION_BOOT_COMPLETED)) {
                Timber.d("Boot completed, scheduling job");
                LegacyRecommendationsService.schedulePeriodic(context);
            } else if (intent.getAction().equals(Intent.ACTION_LOCALE_CHANGED)) {
                Timber.d("Locale changed, scheduling job");
                LegacyRecommendationsService.schedulePeriodic(context);
            }
        }
    }
}
