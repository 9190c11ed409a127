/*
 * Picks a UI experience: a Fire TV gets the ten-foot layout, otherwise a screen diagonal of at
 * least six inches means Tablet and anything smaller means Phone.
 */
package tv.twitch.DeviceDetection;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import org.jetbrains.annotations.NotNull;

public class Experience {
	public enum SupportedExperiences {
			Phone,
			Tablet,
			TenFoot
	}

	public static SupportedExperiences detectExperience(@NotNull Context context) {
		SupportedExperiences experience = SupportedExperiences.Phone;

		if (Device.detectDevice() == Device.SupportedDevices.AmazonFireTV) {
			experience = SupportedExperiences.TenFoot;
		} else if(getScreenDiagonalInches(context) >= 6.0) {
			experience = SupportedExperiences.Tablet;
		}
		
		return experience;
	}
	
	private static double getScreenDiagonalInches(@NotNull Context context) {
		WindowManager windowManager = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
		Display display = windowManager.getDefaultDisplay();

		DisplayMetrics metrics = new DisplayMetrics();
		display.getMetrics(metrics);

		// Uses the logical density times the 160 baseline rather than the panel's measured dpi, so
		// the diagonal is an estimate; for example, density 2.0 gives 320 dpi, and 1080 by 1920
		// pixels give 3.375 by 6.0 inches, about 6.88 inches diagonally, which counts as Tablet.
		double dpi = metrics.density * 160.0;
		double widthInches = metrics.widthPixels / dpi;
		double heightInches = metrics.heightPixels / dpi;

		return Math.sqrt(Math.pow(widthInches, 2) + Math.pow(heightInches, 2));
	}
}
