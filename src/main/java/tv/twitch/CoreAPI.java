package tv.twitch;

/**
 * Abstract base whose first constructed subclass instance becomes the process-wide instance
 * returned by getInstance.
 */
public abstract class CoreAPI {
	//Static attributes
	/* @Brief Holds the single instance of the Twitch Core API in use. */
	private static CoreAPI s_Instance = null;

	//Constructors
	public CoreAPI() {
		// Later instances never replace the first one, so getInstance keeps returning whichever
		// subclass was constructed first.
		if (s_Instance == null)
			s_Instance = this;
	}
	
	/* Get the single instance of the Twitch Core API */
	public static CoreAPI getInstance() {
		// Returns null until some subclass has been constructed.
		return s_Instance;
	}
	
	//Abstract methods

	/* @Brief Set the minimum message level we wish to receive in log messages. */
	public abstract ErrorCode setTraceLevel(MessageLevel level);

	/* @Brief Set the HTTP request provider to use. */
	public abstract ErrorCode setHttpRequestProvider(IHttpRequestProvider provider);

	/* @Brief Gets the string-representation of the given ErrorCode instance. */
	public abstract String errorToString(ErrorCode errorCode);
}
