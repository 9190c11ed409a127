// Host side: JNI entry point of the UI engine library for CYITelephonyInformationBridge.
package host.natives;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import tv.milevex.youiengine.platform.CYITelephonyInformationBridge;

@Implements(CYITelephonyInformationBridge.class)
public class ShadowCYITelephonyInformationBridge {
    @Implementation public static void nativeCallStateChanged(int state) { NativeEngine.record("callState " + state); }
}
