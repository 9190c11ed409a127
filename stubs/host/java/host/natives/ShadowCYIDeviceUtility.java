// Host side: JNI entry point of the UI engine library for CYIDeviceUtility.
package host.natives;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import tv.milevex.youiengine.platform.CYIDeviceUtility;

@Implements(CYIDeviceUtility.class)
public class ShadowCYIDeviceUtility {
    @Implementation protected static void nativeSetAdvertisingId(String id) { NativeEngine.record("advertisingId " + id); }
}
