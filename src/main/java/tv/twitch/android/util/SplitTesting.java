/*
 * Sets two preroll flags once, at construction, from the mobile config. Ad test type 1 takes them
 * from the analytics feature bucket. Any other type uses the prerolls-enabled setting for the
 * primary flag and always turns the secondary flag on.
 */
package tv.twitch.android.util;

import android.content.Context;

public class SplitTesting {

    private boolean primaryEnabled;
    private boolean secondaryEnabled;

    public SplitTesting(Context context)
    {
        TwitchMobileConfig config = TwitchMobileConfig.getInstance(context);

        int prerollTestType = config.getAdTest();
        boolean enabled = config.isPrerollsEnabled();
        if(prerollTestType == 0) {
            primaryEnabled = enabled;
            secondaryEnabled = true;
        } else if (prerollTestType == 1) {

            AnalyticsTracker tracker = new AnalyticsTracker(context, AccountManager.getInstance(context));
            int bucket = tracker.getFeatureBucket();

            // A bucket of 70 enables both flags, 50 enables only the secondary flag, and 10
            // enables neither. A bucket of 100 or more turns both off.
            primaryEnabled = bucket >= 66 && bucket < 100;
            secondaryEnabled = bucket >= 33 && bucket < 100;

            Logger.logDebug(String.format("Split testing bucket: %d", bucket));
        } else {
            primaryEnabled = enabled;
            secondaryEnabled = true;
        }
    }

    public boolean getPrimaryEnabled() {
        return primaryEnabled;
    }

    public boolean getSecondaryEnabled() {
        return secondaryEnabled;
    }
}
