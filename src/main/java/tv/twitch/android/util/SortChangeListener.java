/*
 * Callback handed the newly chosen sort order each time the sorting changes.
 */
package tv.twitch.android.util;

public interface SortChangeListener {
	public abstract void onSortChanged(SortOrder myFollowingSortMethod);
}
