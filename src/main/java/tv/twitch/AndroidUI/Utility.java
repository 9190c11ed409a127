/*
 * Sets or clears system UI flag bits on an activity by wrapping the mask in a runnable handed to
 * runOnUiThread, where view changes must happen.
 */
package tv.twitch.AndroidUI;

import android.app.Activity;

import org.jetbrains.annotations.NotNull;

public class Utility {
	
	public static void setSystemUiFlags(@NotNull Activity activity, int flags) {
		activity.runOnUiThread(
				new SetSystemUiFlagsRunnable(activity, flags));
	}
	
	public static void clearSystemUiFlags(@NotNull Activity activity, int flags) {
		activity.runOnUiThread(
				new ClearSystemUiFlagsRunnable(activity, flags));

	}
}
