/*
 * Wraps the numeric row ID of a preview program in the TV provider so it stays distinct from
 * channel IDs. Equality compares only the wrapped value.
 */
package tv.twitch.android.recommendations.api26;

public class AndroidProgramInstanceId {
	public final long value;

	public AndroidProgramInstanceId(long value) {
		this.value = value;
	}

	@Override
	public boolean equals(Object o) {
		if (o == null || !(o instanceof AndroidProgramInstanceId)) {
			return false;
		}

		AndroidProgramInstanceId other = (AndroidProgramInstanceId) o;
		return value == other.value;
	}
}
