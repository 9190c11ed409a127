/*
 * Lists the four launcher channel rows. Each value is stored as the key in job extras and is added
 * to the base job ID. Each referrer is placed into each program's deeplink, so a launch can be
 * traced back to its row.
 */
package tv.twitch.android.recommendations.api26;

public enum AndroidChannelType {
	RecommendedStreams(0L, "RecommendedStreams", "launcher_recommended_recommended"),
	FeaturedStreams(1L, "FeaturedStreams", "launcher_recommended_featured"),
	FollowedStreams(2L, "FollowedStreams", "launcher_recommended_followed"),
	PopularStreams(3L, "PopularStreams", "launcher_recommended_popular");

	public final long value;
	public final String name;
	public final String referrer;

	AndroidChannelType(long value, String name, String referrer) {
		this.value = value;
		this.name = name;
		this.referrer = referrer;
	}

	/**
	 * Scans the four constants in order. Any value that matches none of them, such as the -1
	 * default read from empty job extras, yields null, so callers must check the result.
	 */
	public static AndroidChannelType lookup(long value) {
		for (AndroidChannelType channelType : AndroidChannelType.values()) {
			if (channelType.value == value) {
				return channelType;
			}
		}

		return null;
	}
}
