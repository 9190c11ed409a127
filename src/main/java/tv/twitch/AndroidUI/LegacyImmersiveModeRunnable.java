package tv.twitch.AndroidUI;

import android.app.Activity;
import android.view.WindowManager;

/**
 * Immersive mode below API 16, which has no system UI flags for it: a full-screen window.
 */
class LegacyImmersiveModeRunnable implements Runnable {
	private final Activity activity;

	LegacyImmersiveModeRunnable(Activity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}
}
