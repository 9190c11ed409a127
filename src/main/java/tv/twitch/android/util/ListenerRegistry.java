/*
 * Shared holder for two view settings, the broadcast-title flag and the followed-list sort order,
 * stored in the appSettings preferences. Each setter writes and commits the value, then calls
 * every registered listener of the matching kind with the new value. The getters read the
 * preferences on every call. Listeners stay in two plain lists until they are removed, so callers
 * must remove them to stop the callbacks.
 */
package tv.twitch.android.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.LinkedList;
import java.util.List;

public class ListenerRegistry {
    private Context context;

    private static volatile ListenerRegistry instance = null;

    /**
     * Holds StateChangeListener objects, which setShowTitles notifies.
     */
    private List channelsListeners;
    /**
     * Holds SortChangeListener objects, which setFollowSortOrder notifies.
     */
    private List followingListeners;

    public ListenerRegistry(Context ctx) {
        context = ctx;
        channelsListeners = new LinkedList();
        followingListeners = new LinkedList();
    }

    public static ListenerRegistry getInstance(Context ctx) {

        if (instance == null) {
            // Locks on AccountManager.class, not this class, so creation here contends with
            // that lock.
            synchronized(AccountManager.class) {
                if(instance == null) {
                    instance = new ListenerRegistry(ctx.getApplicationContext());
                }
            }
        }
        return instance;
    }

    public void addStateChangeListener(StateChangeListener listener) {
        channelsListeners.add(listener);
    }

    /**
     * addListener and removeListener are aliases for the title-flag listener methods. Adding the
     * same listener twice makes it fire twice and needs two removals, because remove drops only
     * the first match.
     */
    public void addListener(StateChangeListener listener) {
        addStateChangeListener(listener);
    }

    public void removeListener(StateChangeListener listener) {
        removeStateChangeListener(listener);
    }

    public void addSortChangeListener(SortChangeListener listener) {
        followingListeners.add(listener);
    }

    public void setFollowSortOrder(SortOrder sortMethod) {
        SharedPreferences settings = context.getSharedPreferences("appSettings", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt("followedSortMethod", sortMethod.getValue());
        // commit writes synchronously before the listeners run, so a listener that calls
        // getSortOrder already sees the new value.
        editor.commit();

        for(Object listener : followingListeners) {
            ((SortChangeListener)listener).onSortChanged(sortMethod);
        }
    }

    public void setShowTitles(boolean show) {
        SharedPreferences settings = context.getSharedPreferences("appSettings", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean("showBroadcastTitles",show);
        editor.commit();

        for(Object listener : channelsListeners) {
            ((StateChangeListener)listener).onStateChanged(show);
        }
    }

    public boolean isShowTitles() {
        SharedPreferences settings = context.getSharedPreferences("appSettings", Context.MODE_PRIVATE);
        return settings.getBoolean("showBroadcastTitles",false);
    }

    public SortOrder getSortOrder() {
        SharedPreferences settings = context.getSharedPreferences("appSettings", Context.MODE_PRIVATE);
        // A stored value other than 0 or 1 makes fromValue return null here.
        return SortOrder.fromValue(settings.getInt("followedSortMethod", 0));
    }

    public void removeStateChangeListener(StateChangeListener listener) {
        channelsListeners.remove(listener);
    }

    public void removeSortChangeListener(SortChangeListener listener) {
        followingListeners.remove(listener);
    }
}
