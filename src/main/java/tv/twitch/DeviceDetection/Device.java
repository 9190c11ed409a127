package tv.twitch.DeviceDetection;

import android.os.Build;

import tv.ouya.console.api.OuyaFacade;

public class Device {
	
	public static Device$SupportedDevices detectDevice() {
		Device$SupportedDevices device = Device$SupportedDevices.Android;
		
		// The first match wins, so the Ouya check comes before the build-string checks.
		if (OuyaFacade.getInstance().isRunningOnOUYAHardware()) {
			device = Device$SupportedDevices.Ouya;
		}
		else if (Build.MANUFACTURER.equals("NVIDIA") && Build.MODEL.equals("SHIELD")) {
			device = Device$SupportedDevices.NvidiaShield;
		}
		else if (Build.MODEL.toLowerCase().startsWith("gamestick")) {
			device = Device$SupportedDevices.GameStick;
		}
		else if (Build.MANUFACTURER.equals("Amazon")) {
			device = Device$SupportedDevices.AmazonKindle;
			
			// An Amazon model starting with AFT is refined from Kindle to Fire TV.
			if (Build.MODEL.substring(0, 3).equals("AFT")) {
				device = Device$SupportedDevices.AmazonFireTV;
			}
		}
		
		return device;
	}
}
