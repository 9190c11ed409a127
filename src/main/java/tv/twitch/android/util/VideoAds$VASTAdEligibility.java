package tv.twitch.android.util;

/**
 * Only ELIGIBLE loads a VAST ad; SPACING and DISABLED also skip FAN.
 */
public enum VideoAds$VASTAdEligibility {
	ELIGIBLE,
	INELIGIBLE_TURBO,
	INELIGIBLE_CHANSUB,
	INELIGIBLE_SPACING,
	INELIGIBLE_DISABLED
}
