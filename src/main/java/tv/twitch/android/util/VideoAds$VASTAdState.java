package tv.twitch.android.util;

/**
 * State of both single ads and a manager; NOT_READY means loading is still in progress.
 */
public enum VideoAds$VASTAdState {
	NOT_READY,
	READY,
	ERROR
}
