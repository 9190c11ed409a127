package tv.twitch.android.util;

/**
 * Notified after a new following sort method has been saved.
 */
public interface AppSettingsManager$AppSettingsFollowingListener {
	public abstract void onFollowingSortMethodChanged(AppSettingsManager$FollowingSortMethod myFollowingSortMethod);
}
