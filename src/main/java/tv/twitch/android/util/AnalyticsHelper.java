package tv.twitch.android.util;

import android.content.Context;

/**
 * The application's hold on the analytics tracker of the signed-in account.
 */
public class AnalyticsHelper {
	private final AnalyticsTracker tracker;

	public AnalyticsHelper(Context context) {
		tracker = AnalyticsTracker.getInstance(context, AccountManager.getInstance(context));
	}
}
