// Stand-in for the app store's licence check (not served by any registry). The licence server
// it would ask is not here, so it answers as a server that never grants a licence: a start that
// asks for verification is refused, the refusal is shown, and the activity is finished.
package com.amazon.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.util.Log;

public final class Kiwi {
    public static final String REFUSAL = "This copy of the app is not licensed.";

    private Kiwi() {
    }

    public static void onCreate(Activity activity, boolean verifyLicense) {
        if (!verifyLicense) {
            return;
        }
        Log.e("Kiwi", "Licence check refused for " + activity.getPackageName());
        new AlertDialog.Builder(activity)
                .setTitle("Licence check failed")
                .setMessage(REFUSAL)
                .setCancelable(false)
                .show();
        activity.finish();
    }

    public static void onStart(Activity activity) {
    }

    public static void onResume(Activity activity) {
    }

    public static void onPause(Activity activity) {
    }

    public static void onStop(Activity activity) {
    }

    public static void onDestroy(Activity activity) {
    }
}
