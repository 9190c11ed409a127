package tv.twitch;

/**
 * Tracks which flavour of the native library is loaded; only one flavour can be initialized at a
 * time, and each shutdown only accepts its own flavour.
 */
public class Library {
	//Static attributes
	/* @Brief Whether this native library has been fully initialized. */
	private static boolean sInitialized = false;
	/* @Brief Whether this native library supports broadcasting. */
	private static boolean sBroadcasting = false;
	
	//Native methods
	/* @Brief Initialize the broadcasting version of the native library. */
	private native static ErrorCode BroadcastLibrary_Initialize(String log_directory);
	/* @Brief Shutdown the broadcasting version of the native library. */
	private native static ErrorCode BroadcastLibrary_Shutdown();
	/* @Brief Initialize the chat-only version of the native library. */
	private native static ErrorCode ChatLibrary_Initialize();
	/* @Brief Shutdown the chat-only version of the native library. */
	private native static ErrorCode ChatLibrary_Shutdown();
	
	//Public static methods

	/* @Brief Initialize the broadcasting version of the native library. 
	 * @param log_directory The directory where log files should be output. */
	public static ErrorCode broadcastingLibraryInitialize(String log_directory) {
		// A second initialize of either flavour is refused until the current one has been shut
		// down.
		if (sInitialized == true)
			return ErrorCode.TTV_EC_ALREADY_INITIALIZED;
		//Internally load library
		try {
			// Loading must come before the native call, otherwise the entry point cannot be
			// linked.
			System.loadLibrary("twitchsdk");
		} catch (java.lang.UnsatisfiedLinkError e) {
			System.err.println("If on Windows, make sure to provide all of the necessary dll's as specified in the twitchsdk README. Also, make sure to set the PATH environment variable to point to the directory containing the dll's.");
			// The link error is rethrown after the hint, so callers still see the failure instead
			// of an error code.
			throw (e);
		}
		ErrorCode error;
		try {
			error = BroadcastLibrary_Initialize(log_directory);
			// State flags change only on success, so a failed initialize leaves the library
			// reported as uninitialized.
			if (ErrorCode.succeeded(error)) {
				sBroadcasting = true;
				sInitialized = true;
			}
		} catch (java.lang.UnsatisfiedLinkError e) {
			System.err.println("Could not find the jni entrypoint BroadcastLibrary_Initialize.  Check that you are using the broadcasting version of twitchsdk.");
			throw (e);
		}
		return error;
	}

	/* @Brief Shutdown the broadcasting version of this native library. */
	public static ErrorCode broadcastingLibraryShutdown() {
		ErrorCode error;
		// Refuses to shut down a chat-only initialization through the broadcasting entry point.
		if (sInitialized == false || sBroadcasting == false)
			return ErrorCode.TTV_EC_NOT_INITIALIZED;
		// sBroadcasting is left set after shutdown; it is only read together with sInitialized, so
		// that is harmless.
		if (ErrorCode.succeeded(error = BroadcastLibrary_Shutdown()))
			sInitialized = false;
		return error;
	}
	
	/* @Brief Initialize the chat-only version of the native library. */
	public static ErrorCode chatLibraryInitialize() {
		if (sInitialized == true)
			return ErrorCode.TTV_EC_ALREADY_INITIALIZED;
		//Internally load library
		try {
			System.loadLibrary("twitchsdk");
		} catch (java.lang.UnsatisfiedLinkError e) {
			System.err.println("If on Windows make sure to set the PATH environment variable to point to the directory containing the dll's.");
			throw (e);
		}
		ErrorCode error;
		try {
			error = ChatLibrary_Initialize();
			if (ErrorCode.succeeded(error)) {
				sBroadcasting = false;
				sInitialized = true;
			}
		} catch (java.lang.UnsatisfiedLinkError e) {
			System.err.println("Could not find the jni entrypoint ChatLibrary_Initialize.  Check that you are using the chat-only version of twitchsdk.");
			throw (e);
		}
		return error;
	}
	
	/* @Brief Shutdown the chat-only version of this native library. */
	public static ErrorCode chatLibraryShutdown() {
		ErrorCode error;
		// Refuses to shut down a broadcasting initialization through the chat entry point.
		if (sInitialized == false || sBroadcasting == true)
			return ErrorCode.TTV_EC_NOT_INITIALIZED;
		if (ErrorCode.succeeded(error = ChatLibrary_Shutdown()))
			sInitialized = false;
		return error;
	}
	
	/* @Brief Returns if the broadcasting library is initialized. */
	public static boolean isBroadcastInitialized() {
		return sInitialized && sBroadcasting;
	}
	
	/* @Brief Returns if the chat library is initialized. */
	public static boolean isChatInitialized() {
		// True for either flavour, since the broadcasting library is also reported as chat-capable
		// here.
		return sInitialized;
	}
	
	/* @Brief Returns if the given library is already initialized. */
	public static boolean isInitialized() {
		return sInitialized;
	}
}
