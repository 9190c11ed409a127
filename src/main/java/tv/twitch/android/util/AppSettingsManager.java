package tv.twitch.android.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.LinkedList;
import java.util.List;

/**
 * Singleton that stores user display settings in the "appSettings" preferences and notifies
 * registered listeners when they change.
 */
public class AppSettingsManager {
    private Context context;

    private static volatile AppSettingsManager instance = null;

    private List channelsListeners;
    private List followingListeners;

    public AppSettingsManager(Context ctx) {
        context = ctx;
        channelsListeners = new LinkedList();
        followingListeners = new LinkedList();
    }

    public static AppSettingsManager getInstance(Context ctx) {

        if (instance == null) {
            // Locks on AccountManager.class, not this class, so creation here contends with
            // that lock.
            synchronized(AccountManager.class) {
                if(instance == null) {
                    // The application context is stored so the singleton never holds on to an
                    // Activity.
                    instance = new AppSettingsManager(ctx.getApplicationContext());
                }
            }
        }
        return instance;
    }

    public void addChannelsListener(AppSettingsManager$AppSettingsChannelsListener listener) {
        channelsListeners.add(listener);
    }

    public void addFollowingListener(AppSettingsManager$AppSettingsFollowingListener listener) {
        followingListeners.add(listener);
    }

    public void setFollowingSortMethod(AppSettingsManager$FollowingSortMethod sortMethod) {
        SharedPreferences settings = context.getSharedPreferences("appSettings", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt("followedSortMethod", sortMethod.getValue());
        // commit() writes synchronously, so the value is persisted before any listener reads it
        // back.
        editor.commit();

        // Listeners are called on the caller's thread; adding or removing a listener from inside a
        // callback would modify the list during iteration.
        for(Object listener : followingListeners) {
            ((AppSettingsManager$AppSettingsFollowingListener)listener).onFollowingSortMethodChanged(sortMethod);
        }
    }

    public void setShowBroadcastTitles(boolean show) {
        SharedPreferences settings = context.getSharedPreferences("appSettings", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean("showBroadcastTitles",show);
        editor.commit();

        for(Object listener : channelsListeners) {
            ((AppSettingsManager$AppSettingsChannelsListener)listener).onShowBroadcastTitlesChanged(show);
        }
    }

    public boolean getShowBroadcastTitles() {
        SharedPreferences settings = context.getSharedPreferences("appSettings", Context.MODE_PRIVATE);
        // Defaults to false when the setting was never saved.
        return settings.getBoolean("showBroadcastTitles",false);
    }

    public AppSettingsManager$FollowingSortMethod getFollowingSortMethod() {
        SharedPreferences settings = context.getSharedPreferences("appSettings", Context.MODE_PRIVATE);
        // An unsaved setting reads as 0, which maps to ALPHABETICALLY; a stored value other than 0
        // or 1 yields null.
        return AppSettingsManager$FollowingSortMethod.fromValue(settings.getInt("followedSortMethod", 0));
    }

    public void removeChannelsListener(AppSettingsManager$AppSettingsChannelsListener listener) {
        channelsListeners.remove(listener);
    }

    public void removeFollowingListener(AppSettingsManager$AppSettingsFollowingListener listener) {
        followingListeners.remove(listener);
    }
}
