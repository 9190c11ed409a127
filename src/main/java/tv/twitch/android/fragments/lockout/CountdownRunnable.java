package tv.twitch.android.fragments.lockout;

import java.util.Locale;

/**
 * The maintenance dialog's countdown: each second it shows the time left until the configuration
 * is checked again (m:ss), and checks it when the time is up.
 */
class CountdownRunnable implements Runnable {
	private final MaintenanceDialogFragment fragment;

	CountdownRunnable(MaintenanceDialogFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void run() {
		if (fragment.appUtil.getSecondsUntilRetry() == 0) {
			fragment.appUtil.retry();
		}
		int seconds = fragment.appUtil.getSecondsUntilRetry();
		if (fragment.retryTimerText != null) {
			fragment.retryTimerText.setText(String.format(Locale.US, "%d:%02d", seconds / 60, seconds % 60));
		}
		fragment.retryHandler.postDelayed(this, 1000);
	}
}
