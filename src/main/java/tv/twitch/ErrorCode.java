package tv.twitch;

/**
 * Result of an SDK call. CoreErrorCode holds the values; this type is the name the SDK's
 * signatures use, with the constants and test that Library reads through it.
 */
public interface ErrorCode {
	ErrorCode TTV_EC_SUCCESS = CoreErrorCode.TTV_EC_SUCCESS;
	ErrorCode TTV_EC_ALREADY_INITIALIZED = CoreErrorCode.TTV_EC_ALREADY_INITIALIZED;
	ErrorCode TTV_EC_NOT_INITIALIZED = CoreErrorCode.TTV_EC_NOT_INITIALIZED;

	/* @Brief Whether the given code reports success. */
	static boolean succeeded(ErrorCode errorCode) {
		return errorCode == CoreErrorCode.TTV_EC_SUCCESS;
	}
}
