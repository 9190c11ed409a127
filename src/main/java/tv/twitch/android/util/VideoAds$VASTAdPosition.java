package tv.twitch.android.util;

/**
 * toString gives the lowercase label, so string formatting of a position yields "preroll" and
 * similar.
 */
public enum VideoAds$VASTAdPosition {
	PREROLL(1, "preroll"),
	MIDROLL(2, "midroll"),
	POSTROLL(3, "postroll");
	
	private int order;
	private String label;
	
	VideoAds$VASTAdPosition(int order, String label) {
		this.order = order;
		this.label = label;
	}
	
	public Integer getOrder() {
		return order;
	}
	
	@Override
	public String toString() {
		return label;
	}
}
