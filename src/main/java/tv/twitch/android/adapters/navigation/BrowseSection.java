package tv.twitch.android.adapters.navigation;

import android.content.Context;

import tv.twitch.android.R;

/**
 * The browse sections of the drawer; the key doubles as the fragment tag and back stack entry
 * name of the section's screen.
 */
public enum BrowseSection {
	CHANNELS(R.string.channels, "channels"),
	GAMES(R.string.games, "games"),
	FOLLOWING(R.string.following, "following"),
	SEARCH(R.string.search, "search"),
	AD_SETTINGS(R.string.ad_settings, "ad_settings");

	private final int labelResId;	
	private final String key;
	
	private BrowseSection(int labelResId, String key) {
		this.labelResId = labelResId;
		this.key = key;
	}
	
	/**
	 * Keyed on the label resource rather than the enum constant, so two constants sharing a
	 * label would share an icon. SEARCH and AD_SETTINGS both use the search icon; an unmatched
	 * label yields 0.
	 */
	public int getIconResId() {
		int iconResId;
		switch(labelResId) {
		case R.string.channels:
			iconResId = R.drawable.ic_channels;
			break;
		case R.string.games:
			iconResId = R.drawable.ic_game;
			break;
		case R.string.following:
			iconResId = R.drawable.ic_following;
			break;
		case R.string.search:
		case R.string.ad_settings:
			iconResId = R.drawable.ic_search;
			break;
		default:
			iconResId = 0;
		}
		return iconResId;
	}
	
	/** The section's label, the title of its screen. */
	public String getTitle(Context context) {
		return context.getString(labelResId);
	}

	public Integer getLabelResId() {
		return labelResId;
	}
	
	@Override
	public String toString() {
		return key;
	}
}
