/*
 * Two device checks: isDeviceTV asks the UI mode service whether the current mode type is
 * television, and isFireTV requires the build model to start with "AFT" and the manufacturer
 * string to match exactly.
 */
package tv.milevex.youiengine;

import android.app.UiModeManager;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;

public class CYIDeviceTypeBridge {

    public static boolean isDeviceTV(Context context) {
        UiModeManager modeManager = (UiModeManager) context.getSystemService(Context.UI_MODE_SERVICE);
        return (modeManager.getCurrentModeType() == Configuration.UI_MODE_TYPE_TELEVISION);
    }

    public static boolean isFireTV() {
        return (Build.MODEL.startsWith("AFT") && Build.MANUFACTURER.equals("Amazon"));
    }
}
