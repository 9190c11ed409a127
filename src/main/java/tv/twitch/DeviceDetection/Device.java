/*
 * Classifies the hardware from the Ouya API and the Build manufacturer and model strings. The
 * checks run in order and the first match wins, with plain Android as the fallback. Only the
 * GameStick check ignores case.
 */
package tv.twitch.DeviceDetection;

import android.os.Build;

import tv.ouya.console.api.OuyaFacade;

public class Device {
	
	public enum SupportedDevices {
		Android,
		Ouya,
		AmazonFireTV,
		AmazonKindle,
		NvidiaShield,
		GameStick
	}

	public static SupportedDevices detectDevice() {
		SupportedDevices device = SupportedDevices.Android;
		
		if (OuyaFacade.getInstance().isRunningOnOUYAHardware()) {
			device = SupportedDevices.Ouya;
		}
		else if (Build.MANUFACTURER.equals("NVIDIA") && Build.MODEL.equals("SHIELD")) {
			device = SupportedDevices.NvidiaShield;
		}
		else if (Build.MODEL.toLowerCase().startsWith("gamestick")) {
			device = SupportedDevices.GameStick;
		}
		else if (Build.MANUFACTURER.equals("Amazon")) {
			// Any Amazon device counts as a Kindle unless its model begins with "AFT", which marks
			// a Fire TV.
			device = SupportedDevices.AmazonKindle;
			
			if (Build.MODEL.substring(0, 3).equals("AFT")) {
				device = SupportedDevices.AmazonFireTV;
			}
		}
		
		return device;
	}
}
