/*
 * Callback handed one flag after a state change: true to show, false to hide.
 */
package tv.twitch.android.util;

public interface StateChangeListener {
	public abstract void onStateChanged(boolean show);
}
