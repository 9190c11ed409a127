package tv.twitch.DeviceDetection;

/**
 * Layout classes chosen from the device type and the screen diagonal.
 */
public enum Experience$SupportedExperiences {
			Phone,
			Tablet,
			TenFoot
}
