/*
 * Keeps a watched-minutes count and a hide flag in the private "banner" preferences.
 * shouldShowBanner is true once the count reaches 40, unless hideBanner has set the flag.
 */
package tv.twitch.android.util;

import android.content.Context;
import android.content.SharedPreferences;

public class RatingBannerManager {
    public static void incrementMinutesWatched(Context context) {
        int current = context.getSharedPreferences("banner", Context.MODE_PRIVATE).getInt("minutes_watched", 0);

        // Don't store something larger than 40 minutes
        if (current < 40) {
            // Each call adds one, and commit writes synchronously. The count stops at 40: for
            // example, 39 becomes 40 and then stays there.
            context.getSharedPreferences("banner", Context.MODE_PRIVATE).edit().putInt("minutes_watched", current + 1).commit();
        }
    }

    public static boolean shouldShowBanner(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("banner", Context.MODE_PRIVATE);

        return (preferences.getBoolean("hide_banner", false) == false) &&
                preferences.getInt("minutes_watched", 0) >= 40;
    }

    public static void hideBanner(Context context) {
        context.getSharedPreferences("banner", Context.MODE_PRIVATE).edit().putBoolean("hide_banner", true).commit();
    }

}
