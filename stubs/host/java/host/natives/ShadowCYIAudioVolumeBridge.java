// Host side: JNI entry point of the UI engine library for CYIAudioVolumeBridge.
package host.natives;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBroadcastReceiver;

import tv.milevex.youiengine.platform.CYIAudioVolumeBridge;

@Implements(CYIAudioVolumeBridge.class)
public class ShadowCYIAudioVolumeBridge extends ShadowBroadcastReceiver {
    @Implementation protected void nativeVolumeChangedEvent(int volume) { NativeEngine.record("volumeChanged " + volume); }
}
