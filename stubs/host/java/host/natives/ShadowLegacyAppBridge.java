// Host side: JNI entry points of libtwitchapp for LegacyAppBridge: the client id and SSO
// platform name come from the settings NativeEngine names (system properties).
package host.natives;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import tv.twitch.android.apps.LegacyAppBridge;

@Implements(LegacyAppBridge.class)
public class ShadowLegacyAppBridge {
    @Implementation
    public static String getTwitchClientId() {
        return NativeEngine.setting(NativeEngine.CLIENT_ID_SETTING, "tvapp-local-client");
    }

    @Implementation
    public static String getSsoPlatformName() {
        return NativeEngine.setting(NativeEngine.SSO_PLATFORM_SETTING, "androidtv");
    }
}
