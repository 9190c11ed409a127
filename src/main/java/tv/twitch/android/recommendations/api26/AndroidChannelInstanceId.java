/*
 * Wraps the numeric row ID of a TV provider channel so it cannot be mixed up with a program ID.
 * Two instances are equal when their values match.
 */
package tv.twitch.android.recommendations.api26;

public class AndroidChannelInstanceId {
	public final long value;

	public AndroidChannelInstanceId(long value) {
		this.value = value;
	}

	@Override
	public boolean equals(Object o) {
		if (o == null || !(o instanceof AndroidChannelInstanceId)) {
			return false;
		}

		AndroidChannelInstanceId other = (AndroidChannelInstanceId) o;
		return value == other.value;
	}
}
