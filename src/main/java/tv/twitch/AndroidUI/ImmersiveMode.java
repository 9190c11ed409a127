/*
 * Toggles two pairs of system UI flags on an activity: the layout pair lets content extend under
 * the status and navigation bars, and the immersive pair hides those bars. Each method builds a
 * flag mask and hands it to Utility, which applies it on the UI thread. Before JELLY_BEAN the
 * layout methods do nothing and the immersive methods post legacy runnables instead.
 */
package tv.twitch.AndroidUI;

import android.app.Activity;
import android.os.Build;
import android.view.View;

import org.jetbrains.annotations.NotNull;

public final class ImmersiveMode {
	
	public static void enableFullscreenLayout(@NotNull final Activity activity) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			int flags = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;
			Utility.setSystemUiFlags(activity, flags);
		}
	}
	
	public static void disableFullscreenLayout(@NotNull final Activity activity) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			int flags = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;
			// Clears only these two bits, so flags set by enableImmersiveMode stay in place.
			Utility.clearSystemUiFlags(activity, flags);
		}
	}

	public static void enableImmersiveMode(@NotNull final Activity activity) {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
			activity.runOnUiThread(new LegacyImmersiveModeRunnable(activity));
		} else {
			Utility.setSystemUiFlags(activity, View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
		        | View.SYSTEM_UI_FLAG_FULLSCREEN);
		}
	}
	
	public static void disableImmersiveMode(@NotNull final Activity activity) {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
			activity.runOnUiThread(new LegacyClearImmersiveModeRunnable(activity));
		}else {
			Utility.clearSystemUiFlags(activity, View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
		        | View.SYSTEM_UI_FLAG_FULLSCREEN);
		}
	}
	
}
