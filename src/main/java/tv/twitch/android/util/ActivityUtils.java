package tv.twitch.android.util;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import tv.twitch.android.fragments.PlayerMode;
import tv.twitch.android.fragments.VideoControllerFragment;
import tv.twitch.android.viewer.R;

/** What the screens ask of their activity: whether the player covers them. */
public class ActivityUtils {
    /** True when a full-size player (not the small overlay) sits in the activity's player layout. */
    public static boolean isPlayerMaximized(Context context) {
        if (!(context instanceof FragmentActivity)) {
            return false;
        }
        Fragment player = ((FragmentActivity) context).getSupportFragmentManager().findFragmentById(R.id.player_layout);
        return player instanceof VideoControllerFragment && player.isAdded()
                && ((VideoControllerFragment) player).getPlayerMode() != PlayerMode.OVERLAY;
    }

    /** The same check, under the name the games list uses. */
    public static boolean isPlayerVisible(Context context) {
        return isPlayerMaximized(context);
    }

    /** A screen under a full-size player is not tracked. */
    public static boolean isTrackingDisabled(Context context) {
        return isPlayerMaximized(context);
    }

    public static boolean shouldSuppressTracking(Context context) {
        return isPlayerMaximized(context);
    }

    /** An activity that views may still be shown in: there, and neither finishing nor destroyed. */
    public static boolean isActivityValid(Activity activity) {
        return activity != null && !activity.isFinishing() && !activity.isDestroyed();
    }
}
