package tv.twitch.DeviceDetection;

/**
 * Hardware families detectDevice can report. Android is the fallback.
 */
public enum Device$SupportedDevices {
	Android,
	Ouya,
	AmazonFireTV,
	AmazonKindle,
	NvidiaShield,
	GameStick
}
