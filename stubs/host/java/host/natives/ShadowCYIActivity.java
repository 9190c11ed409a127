// Host side: JNI entry points of the UI engine library for CYIActivity (see NativeEngine).
package host.natives;

import android.view.Surface;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

import tv.milevex.youiengine.CYIActivity;

/**
 * Replaces the engine's native lifecycle, surface, focus and URL calls with entries in
 * NativeEngine's ordered call log, leaving out only frame updates. Creation and surface creation
 * always report success, back presses always fall to default handling, and saved state is
 * NativeEngine.appState's bytes in the platform's default charset.
 */
@Implements(CYIActivity.class)
public class ShadowCYIActivity extends ShadowActivity {
    @Implementation
    protected boolean nativeOnCreate(String filesDir, String cachePath, int sdkVersion, String versionName) {
        NativeEngine.record("onCreate " + filesDir + " sdk " + sdkVersion + " version " + versionName);
        return true;
    }

    @Implementation protected void nativeOnStart() { NativeEngine.record("onStart"); }
    @Implementation protected void nativeOnResume() { NativeEngine.record("onResume"); }
    @Implementation protected void nativeOnPause() { NativeEngine.record("onPause"); }
    @Implementation protected void nativeOnStop() { NativeEngine.record("onStop"); }
    @Implementation protected void nativeOnDestroy() { NativeEngine.record("onDestroy"); }
    @Implementation protected void nativeUpdate(boolean draw) { }
    @Implementation protected void nativeOnLowMemory(int level) { NativeEngine.record("onLowMemory " + level); }
    @Implementation protected void nativeOnOrientationChanged(boolean portrait) { NativeEngine.record("onOrientationChanged portrait=" + portrait); }
    @Implementation protected void nativeIncomingUrlReceived(String url) { NativeEngine.record("incomingUrl " + url); }
    @Implementation protected void nativeSetFirstLaunchUrl(String url) { NativeEngine.record("firstLaunchUrl " + url); }
    @Implementation protected void nativeOnDreamStarted() { NativeEngine.record("onDreamStarted"); }
    @Implementation protected void nativeOnDreamStopped() { NativeEngine.record("onDreamStopped"); }
    @Implementation protected void nativeOnWindowFocusChanged(boolean focus) { NativeEngine.record("onWindowFocusChanged " + focus); }
    @Implementation protected static void nativeOnGlobalStateDestroyed() { NativeEngine.record("onGlobalStateDestroyed"); }

    @Implementation
    protected byte[] nativeOnSaveInstanceState() {
        NativeEngine.record("onSaveInstanceState");
        return NativeEngine.appState.getBytes();
    }

    /** The engine has no screen of its own to go back to: the default handling runs. */
    @Implementation
    protected boolean nativeOnBackPressed() {
        NativeEngine.record("onBackPressed");
        return false;
    }

    @Implementation
    protected boolean nativeSurfaceCreated(Surface surface, float xdpi, float ydpi) {
        NativeEngine.record("surfaceCreated " + xdpi + "x" + ydpi);
        return true;
    }

    @Implementation protected void nativeSurfaceChanged(Surface surface, int w, int h, float xdpi, float ydpi) { NativeEngine.record("surfaceChanged " + w + "x" + h); }
    @Implementation protected void nativeSurfaceRedrawNeeded(Surface surface) { NativeEngine.record("surfaceRedrawNeeded"); }
    @Implementation protected void nativeSurfaceDestroyed() { NativeEngine.record("surfaceDestroyed"); }
}
