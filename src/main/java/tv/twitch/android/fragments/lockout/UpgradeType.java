package tv.twitch.android.fragments.lockout;

/**
 * Kinds of mandatory upgrade; VOD has its own dialog (VodUpgradeDialog).
 */
public enum UpgradeType {
	DEFAULT,
	VOD
}
