package tv.twitch.android.util;

/**
 * Notified after the broadcast-title setting has been saved.
 */
public interface AppSettingsManager$AppSettingsChannelsListener {
	public abstract void onShowBroadcastTitlesChanged(boolean flag);
}
