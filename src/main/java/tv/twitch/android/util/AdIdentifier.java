/*
 * Keeps one process-wide instance that starts the ad-id fetch at most once. getAdId and
 * isLimitAdTracking return null and false until something assigns those fields.
 */
package tv.twitch.android.util;

import android.content.Context;

public class AdIdentifier {

    private static volatile AdIdentifier instance = null;

    private Context context;
    boolean fetchStarted;
    String adId;
    boolean limitAdTracking;

    public static AdIdentifier getInstance(Context ctx) {
        if (instance == null) {
            synchronized(AdIdentifier.class) {
                // double-check
                if(instance == null) {
                    // Stores the application context rather than the caller's, so the long-lived
                    // singleton does not keep an activity alive.
                    instance = new AdIdentifier(ctx.getApplicationContext());
                }
            }
        }
        return instance;
    }

    public AdIdentifier(Context ctx) {
        context = ctx;
    }

    public void fetchAdId() {
        if(!fetchStarted) {
            fetchStarted = true;
            new AdIdFetchTask(this,context).execute();
        }
    }

    public String getAdId() { return adId; }
    public boolean isLimitAdTracking() { return limitAdTracking; }
}
