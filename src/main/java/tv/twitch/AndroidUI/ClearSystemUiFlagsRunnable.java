package tv.twitch.AndroidUI;

import android.app.Activity;
import android.view.View;

/**
 * Clears system UI visibility flags on the activity's window decor view (on the UI thread).
 */
class ClearSystemUiFlagsRunnable implements Runnable {
	private final Activity activity;
	private final int flags;

	ClearSystemUiFlagsRunnable(Activity activity, int flags) {
		this.activity = activity;
		this.flags = flags;
	}

	@Override
	public void run() {
		View decor = activity.getWindow().getDecorView();
		decor.setSystemUiVisibility(decor.getSystemUiVisibility() & ~flags);
	}
}
