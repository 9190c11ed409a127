package tv.twitch.android.api;

/**
 * Why an API call failed, as the api listeners receive it; KrakenApi$ErrorType is the kind the
 * request layer reports.
 */
public interface ApiError {
}
