// Host side: JNI entry points of the UI engine library for CYINetworkInformationBridge.
package host.natives;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBroadcastReceiver;

import tv.milevex.youiengine.network.CYINetworkInformationBridge;

/**
 * Each callback appends its type value to NativeEngine's record.
 */
@Implements(CYINetworkInformationBridge.class)
public class ShadowCYINetworkInformationBridge extends ShadowBroadcastReceiver {
    @Implementation protected void nativeNetworkStateEvent(int type) { NativeEngine.record("networkState " + type); }
    @Implementation protected void nativeMobileNetworkTypeEvent(int type) { NativeEngine.record("mobileNetworkType " + type); }
}
