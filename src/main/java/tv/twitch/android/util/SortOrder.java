package tv.twitch.android.util;

/**
 * Sort orders for the followed list, each paired with the integer stored in preferences. fromValue
 * maps that integer back and returns null for any other number.
 */
public enum SortOrder {
	ALPHABETICALLY(0),
	LAST_BROADCAST(1);
	private int value;
	
	SortOrder(int value) {
		this.value = value;
	}
	
	public static SortOrder fromValue(int value) {
		SortOrder toReturn = null;
		switch (value) {
			case 0:
				toReturn = ALPHABETICALLY;
				break;
			case 1:
				toReturn = LAST_BROADCAST;
				break;
		}
		return toReturn;
	}

	public Integer getValue() {
		return Integer.valueOf(this.value);
	}

	@Override
	public String toString() {
		// The text form differs from the constant names: 0 gives "login" and any other value gives
		// "last_broadcast".
		switch (this.value) {
		case 0:
			return "login";
		default:
			return "last_broadcast";
		}
	}
}
