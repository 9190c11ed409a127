package tv.twitch.AndroidUI;

import android.app.Activity;
import android.view.View;

/**
 * Sets system UI visibility flags on the activity's window decor view (on the UI thread).
 */
class SetSystemUiFlagsRunnable implements Runnable {
	private final Activity activity;
	private final int flags;

	SetSystemUiFlagsRunnable(Activity activity, int flags) {
		this.activity = activity;
		this.flags = flags;
	}

	@Override
	public void run() {
		View decor = activity.getWindow().getDecorView();
		decor.setSystemUiVisibility(decor.getSystemUiVisibility() | flags);
	}
}
