/*
 * Restores the normal window after LegacyImmersiveModeRunnable by clearing FLAG_FULLSCREEN, the
 * flag it adds, as a Runnable for the UI thread.
 */
package tv.twitch.AndroidUI;

import android.app.Activity;
import android.view.WindowManager;

/**
 * Leaves the immersive mode of LegacyImmersiveModeRunnable.
 */
class LegacyClearImmersiveModeRunnable implements Runnable {
	private final Activity activity;

	LegacyClearImmersiveModeRunnable(Activity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}
}
