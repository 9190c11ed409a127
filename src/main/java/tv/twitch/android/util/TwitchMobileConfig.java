/*
 * Lazily created singleton that reads and writes preroll and commercial settings in the private
 * "mobileconfig" shared preferences file. Each getter reads the stored value on every call and
 * falls back to a static default when that key has never been saved. saveConfig writes all four
 * keys, so the getters return those values after it has run.
 */
package tv.twitch.android.util;

import android.content.Context;

public class TwitchMobileConfig {

    /**
     * Returned by getCommercialDelay until "commercial_delay" has been saved.
     */
    private static int defaultCommercialDelay = 30;

    private static boolean defaultPrerollsEnabled = true;
    /**
     * Returned by getPrerollFrequency until "preroll_frequency" has been saved.
     */
    private static int defaultPrerollFrequency = 480;
    private static int defaultAdTest = 1;

    private Context context;

    private static volatile TwitchMobileConfig sInstance = null;
    /**
     * Double-checked locking means only the first caller's context is used; contexts passed on
     * later calls are ignored.
     */
    public static TwitchMobileConfig getInstance(Context context) {
        if (sInstance == null) {
            // Locks on AccountManager.class, so it shares a monitor with that class's
            // singleton. Because sInstance is volatile, publication stays correct.
            synchronized (AccountManager.class) {
                // Keeping the application context rather than the caller's means the singleton
                // does not hold a reference to a short-lived component.
                if (sInstance == null) { sInstance = new TwitchMobileConfig(context.getApplicationContext()); }
            }
        }
        return sInstance;
    }

    /**
     * Public, so callers can build extra instances outside getInstance; these keep whatever
     * context they are given.
     */
    public TwitchMobileConfig(Context context) {
        this.context = context;
    }

    /**
     * Each key is committed in its own synchronous edit, so the four values are written one after
     * another rather than as one batch.
     */
    public void saveConfig(boolean enabled, int frequency, int commercialDelay, int adTest) {
        this.context.getSharedPreferences("mobileconfig", Context.MODE_PRIVATE).edit().putBoolean("prerolls_enabled", enabled).commit();
        this.context.getSharedPreferences("mobileconfig", Context.MODE_PRIVATE).edit().putInt("preroll_frequency", frequency).commit();
        this.context.getSharedPreferences("mobileconfig", Context.MODE_PRIVATE).edit().putInt("commercial_delay", commercialDelay).commit();
        this.context.getSharedPreferences("mobileconfig", Context.MODE_PRIVATE).edit().putInt("ad_test", adTest).commit();
    }


    public boolean isPrerollsEnabled() {
        return this.context.getSharedPreferences("mobileconfig", Context.MODE_PRIVATE).getBoolean("prerolls_enabled", defaultPrerollsEnabled);
    }

    public int getCommercialDelay() {
        return this.context.getSharedPreferences("mobileconfig", Context.MODE_PRIVATE).getInt("commercial_delay", defaultCommercialDelay);
    }
    public int getAdTest() {
        return this.context.getSharedPreferences("mobileconfig", Context.MODE_PRIVATE).getInt("ad_test", defaultAdTest);
    }

    public int getPrerollFrequency() {
        return this.context.getSharedPreferences("mobileconfig", Context.MODE_PRIVATE).getInt("preroll_frequency", defaultPrerollFrequency);
    }
}
