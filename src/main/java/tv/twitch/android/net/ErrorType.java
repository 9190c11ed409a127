/*
 * Failure categories reported to request listeners through onFetchFailed.
 */
package tv.twitch.android.net;

public enum ErrorType {
	UnknownError,
	TimeOut,
	Unauthorized,
	JSONParseError,
	NotFoundError
}
