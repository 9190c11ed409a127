package tv.twitch.android.apps;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import tv.twitch.android.util.StartupHelper;

/**
 * Records the started activity as the application's current one, and puts the lockouts the
 * configuration asks for on each activity that comes to the front.
 */
class ActivityLifecycleTracker implements Application.ActivityLifecycleCallbacks {
	private final TwitchApplication application;

	ActivityLifecycleTracker(TwitchApplication application) {
		this.application = application;
	}

	@Override
	public void onActivityStarted(Activity activity) {
		application.activityStarted(activity);
	}

	@Override
	public void onActivityResumed(Activity activity) {
		StartupHelper.getInstance(application).applyLockouts(activity);
	}

	@Override
	public void onActivityStopped(Activity activity) {
		application.activityStopped(activity);
	}

	@Override
	public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
	}

	@Override
	public void onActivityPaused(Activity activity) {
	}

	@Override
	public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
	}

	@Override
	public void onActivityDestroyed(Activity activity) {
	}
}
