package tv.twitch.android.util;

import android.content.Context;

/**
 * The retry clock of the maintenance lockout: when the mobile configuration is checked again.
 */
public class AppUtil {
	private static AppUtil instance;
	private final Context context;
	private long retryAt;

	private AppUtil(Context context) {
		this.context = context.getApplicationContext();
	}

	public static synchronized AppUtil getInstance(Context context) {
		if (instance == null) {
			instance = new AppUtil(context);
		}
		return instance;
	}

	public void scheduleRetry(int seconds) {
		retryAt = System.currentTimeMillis() + seconds * 1000L;
	}

	/** Whole seconds left until the next check, 0 when it is due. */
	public int getSecondsUntilRetry() {
		return (int) Math.max(0, (retryAt - System.currentTimeMillis() + 999) / 1000);
	}

	/** Checks the configuration again now and starts the next wait. */
	public void retry() {
		scheduleRetry(ServerConfig.getInstance(context).getMaintenanceRetrySeconds());
		StartupHelper.getInstance(context).start();
	}
}
