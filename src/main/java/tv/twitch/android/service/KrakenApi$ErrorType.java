package tv.twitch.android.service;

/**
 * Failure categories reported to every request listener through its onError callback.
 */
public enum KrakenApi$ErrorType {
	UnknownError,
	TimeOut,
	Unauthorized,
	JSONParseError
}
