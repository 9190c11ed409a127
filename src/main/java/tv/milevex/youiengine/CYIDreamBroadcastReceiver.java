package tv.milevex.youiengine;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.util.Log;

/*
** Dream mode broadcasts are only available on API 17 (Jelly Bean MR1) and above.
** For this reason we do not register the receiver in the Manifest. Doing it manually,
** in this class,  allows it to fail gracefully on lower than API 17.
*/
public class CYIDreamBroadcastReceiver
        extends BroadcastReceiver
        implements CYIActivity.LifecycleListener {

    private static final String LOG_TAG = "CYIDreamBroadcastReceiver";

    // Dream mode and intent is available from JELLY_BEAN_MR1 (API 17)
    private static final int VALID_API = Build.VERSION_CODES.JELLY_BEAN_MR1;

    private IntentFilter mDreamIntentFilter;

    @TargetApi(VALID_API)
    public CYIDreamBroadcastReceiver() {
        mDreamIntentFilter = new IntentFilter(Intent.ACTION_DREAMING_STARTED);
        mDreamIntentFilter.addAction(Intent.ACTION_DREAMING_STOPPED);
    }

    /*
    ** Register the broadcast receiver if we are on a valid API. Do
    ** nothing on an invalid API.
    */
    public static void registerDreamBroadcastReceiver(CYIActivity activity) {
        if (Build.VERSION.SDK_INT >= VALID_API) {
            // A new receiver is created here; it registers itself on each resume and unregisters
            // on each pause of the activity.
            activity.addLifecycleListener(new CYIDreamBroadcastReceiver());
        } else
            // Only supported on API 17+
            Log.i(LOG_TAG, "Only available on API > " + VALID_API + ". Current API:" + Build.VERSION.SDK_INT);
    }

    public void onActivityPaused(CYIActivity activity) {
        // Pause and resume run in pairs, so every unregister matches an earlier register.
        activity.unregisterReceiver(this);
    }

    public void onActivityResumed(CYIActivity activity) {
        activity.registerReceiver(this, mDreamIntentFilter);
    }

    /*
    ** Activities can be quite complicated so it is possible for the
    ** activity to be destroyed, and replaced with a new one, before
    ** we receive the command to turn off the dream. If we hold a
    ** reference to the activity we can end up unregistering the
    ** receiver from the old activity while it is still registered
    ** in the new one.
    */
    @TargetApi(VALID_API)
    @Override
    public void onReceive(Context context, Intent intent) {
        // The current activity is looked up at receive time instead of being stored, as the
        // comment above explains.
        CYIActivity currentActivity = CYIActivity.getCurrentActivity();
        if (currentActivity == null) {
            // Often app is in background or not launched yet. Safe to ignore.
            return;
        }

        String action = intent.getAction();
        // Only the two actions in the constructor's filter are expected here; any other action is
        // logged and ignored.
        if (action.equals(Intent.ACTION_DREAMING_STARTED))
            currentActivity.onDreamStarted();
        else if (action.equals(Intent.ACTION_DREAMING_STOPPED))
            currentActivity.onDreamStopped();
        else
            Log.w(LOG_TAG, "Received unexpected intent: " + action);
    }
}
