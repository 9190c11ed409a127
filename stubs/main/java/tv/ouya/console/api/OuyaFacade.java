// Stands in for the OUYA console SDK's facade (tv.ouya.console.api.OuyaFacade), which Maven
// Central does not serve: it tells whether the app runs on OUYA hardware, from the build's
// manufacturer.
package tv.ouya.console.api;

import android.os.Build;

public class OuyaFacade {
    private static final OuyaFacade instance = new OuyaFacade();

    public static OuyaFacade getInstance() {
        return instance;
    }

    /** Whether this is OUYA hardware. */
    public boolean isRunningOnOUYAHardware() {
        return "OUYA".equalsIgnoreCase(Build.MANUFACTURER);
    }
}
