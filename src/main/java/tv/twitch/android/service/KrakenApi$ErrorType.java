/*
 * Failure kinds for listeners; errorType picks the first three, parse failures use JSONParseError.
 */
package tv.twitch.android.service;

import tv.twitch.android.api.ApiError;

public enum KrakenApi$ErrorType implements ApiError {
	UnknownError,
	TimeOut,
	Unauthorized,
	JSONParseError
}
