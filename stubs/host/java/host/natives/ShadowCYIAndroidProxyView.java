// Host side: JNI entry points of the UI engine library for CYIAndroidProxyView; the engine hands
// out a new texture name per proxy view.
package host.natives;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

import tv.milevex.youiengine.platform.CYIAndroidProxyView;

@Implements(CYIAndroidProxyView.class)
public class ShadowCYIAndroidProxyView extends ShadowViewGroup {
    @Implementation
    protected int nativeGetTextureHandle(long pointer) {
        synchronized (NativeEngine.class) {
            return NativeEngine.nextTextureHandle++;
        }
    }

    @Implementation protected void nativeTextureUpdated(long pointer) { NativeEngine.record("proxyView " + pointer + " textureUpdated"); }
    @Implementation protected void nativeOnTouchOccurred() { NativeEngine.record("proxyView touched"); }
}
