/*
 * Schedules launcher recommendation refreshes according to the platform level. On API 26 and above
 * it asks SyncChannelsJobService for an immediate channel sync. On API 21 through 25 it sets up
 * the legacy periodic service. Below API 21 it does nothing.
 */
package tv.twitch.android.recommendations;

import android.content.Context;
import android.os.Build;

import timber.log.Timber;

import tv.twitch.android.recommendations.api26.SyncChannelsJobService;
import tv.twitch.android.recommendations.legacy.LegacyRecommendationsService;

public class Recommendations {

    public static void schedulePeriodicRefresh(Context context) {
	    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
		    Timber.i("Explicitly scheduling periodic recommendations updates for API level 26");
		    SyncChannelsJobService.scheduleImmediate(context);
	    } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Timber.i("Explicitly scheduling periodic recommendations updates for API level 21");
            LegacyRecommendationsService.schedulePeriodic(context);
        }
    }
}
