package tv.twitch.device;

import android.content.Context;

import tv.twitch.DeviceDetection.Experience;

/**
 * The device type of this device, as the experience detection decides it (TenFoot on Fire TV,
 * Tablet at a diagonal of six inches or more, else Phone).
 */
public class DeviceDetector {

	public static DeviceType getDeviceType(Context context) {
		return DeviceType.valueOf(Experience.detectExperience(context).name());
	}
}
