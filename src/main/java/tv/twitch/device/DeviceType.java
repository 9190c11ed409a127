package tv.twitch.device;

/**
 * Layout classes of the device the app runs on, as DeviceDetector reports them.
 */
public enum DeviceType {
	Phone,
	Tablet,
	TenFoot
}
