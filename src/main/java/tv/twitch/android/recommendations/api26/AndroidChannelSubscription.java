/*
 * The private constructor leaves createSubscription as the only way to build one. Type, name,
 * description, app-link URI and logo are final and set once. The channel id is the only mutable
 * part, changed through setAndroidChannelId.
 */
package tv.twitch.android.recommendations.api26;

/**
 * One home-screen channel the app keeps: its type, the name, description, app link and logo it is
 * created with, and the provider row id once found or created.
 */
public class AndroidChannelSubscription {
	private final AndroidChannelType mAndroidChannelType;
	private final String mName;
	private final String mDescription;
	private final String mAppLinkIntentUri;
	/**
	 * Kept as a plain int, exactly as passed to createSubscription.
	 */
	private final int mChannelLogo;
	/**
	 * Null until setAndroidChannelId is called; it is the only field that is not final.
	 */
	private AndroidChannelInstanceId mAndroidChannelId;

	private AndroidChannelSubscription(AndroidChannelType androidChannelType, String name, String description,
	                                   String appLinkIntentUri, int channelLogo) {
		mAndroidChannelType = androidChannelType;
		mName = name;
		mDescription = description;
		mAppLinkIntentUri = appLinkIntentUri;
		mChannelLogo = channelLogo;
	}

	/**
	 * Passes its arguments straight to the constructor without checking them, so null strings are
	 * stored as given.
	 */
	public static AndroidChannelSubscription createSubscription(AndroidChannelType androidChannelType, String name,
	                                                            String description, String appLinkIntentUri,
	                                                            int channelLogo) {
		return new AndroidChannelSubscription(androidChannelType, name, description, appLinkIntentUri, channelLogo);
	}

	public AndroidChannelType getAndroidChannelType() {
		return mAndroidChannelType;
	}

	public String getName() {
		return mName;
	}

	public String getDescription() {
		return mDescription;
	}

	public String getAppLinkIntentUri() {
		return mAppLinkIntentUri;
	}

	public int getChannelLogo() {
		return mChannelLogo;
	}

	/**
	 * Overwrites any earlier id, and accepts null.
	 */
	public void setAndroidChannelId(AndroidChannelInstanceId androidChannelId) {
		mAndroidChannelId = androidChannelId;
	}
}
