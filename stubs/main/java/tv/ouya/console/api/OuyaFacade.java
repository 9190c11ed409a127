// Stands in for the OUYA console SDK's facade (tv.ouya.console.api.OuyaFacade, obfuscated member
// names as the app calls them), which Maven Central does not serve: it tells whether the app runs
// on OUYA hardware, from the build's manufacturer.
package tv.ouya.console.api;

import android.os.Build;

public class OuyaFacade {
    private static final OuyaFacade instance = new OuyaFacade();

    public static OuyaFacade a() {
        return instance;
    }

    /** Whether this is OUYA hardware. */
    public boolean b() {
        return "OUYA".equalsIgnoreCase(Build.MANUFACTURER);
    }
}
