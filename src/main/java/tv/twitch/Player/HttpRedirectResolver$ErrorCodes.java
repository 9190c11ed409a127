package tv.twitch.Player;

/**
 * Outcome of one resolve step. isSuccessful accepts only Success.
 */
public enum HttpRedirectResolver$ErrorCodes {
		Success,
		CouldNotCompleteHttpRequest,
		InvalidHttpRedirectUrl,
		ReachedMaximumRedirectCount,
		RedirectLoopDetected,
		Cancelled,
	}
