// Host side: JNI entry points of the UI engine library for CYITextureView (see NativeEngine).
package host.natives;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowTextureView;

import tv.milevex.youiengine.CYITextureView;

@Implements(CYITextureView.class)
public class ShadowCYITextureView extends ShadowTextureView {
    /** The stand-in engine draws no platform views. */
    @Implementation
    protected boolean nativeEventTargetIsPlatformView(float x, float y) {
        return false;
    }

    @Implementation
    protected void nativeOnKeyEvent(int key, int unicode, int type, boolean shift, boolean alt, boolean ctrl, boolean meta, boolean repeat, boolean gamepad) {
        NativeEngine.record("key " + key + (type == 0 ? " down" : " up") + (repeat ? " repeat" : ""));
    }

    @Implementation
    protected void nativeOnTouchEvent(float x, float y, int pointer, int event) {
        NativeEngine.record("touch " + event + " at " + (int) x + "," + (int) y);
    }
}
