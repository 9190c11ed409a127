// Host side: JNI entry points of the UI engine library for TwitchActivity (see NativeEngine).
package host.natives;

import android.content.Context;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import tv.twitch.android.apps.TwitchActivity;

/**
 * onCreate keeps a non-null saved state in NativeEngine.appState, restore and deep links overwrite
 * it, and onSaveInstanceState returns it; every callback here except nativeOnBackPressed also
 * records a line.
 */
@Implements(TwitchActivity.class)
public class ShadowTwitchActivity extends ShadowCYIActivity {
    @Implementation
    protected void nativeOnCreate(Context context, String savedInstanceString) {
        NativeEngine.record("app onCreate state=" + savedInstanceString);
        if (savedInstanceString != null) {
            NativeEngine.appState = savedInstanceString;
        }
    }

    /** Robolectric looks for the class's own natives here only, so the engine's answer is repeated. */
    @Implementation
    protected boolean nativeOnBackPressed() {
        return super.nativeOnBackPressed();
    }

    @Implementation protected void nativeOnDestroy(Context context) { NativeEngine.record("app onDestroy"); }
    @Implementation protected void nativeOnBootCompleted() { NativeEngine.record("app bootCompleted"); }
    @Implementation protected void nativeOnHandleSurfaceChanged() { NativeEngine.record("app videoSurfaceChanged"); }
    @Implementation protected void nativeOnHandleSurfaceDestroyed() { NativeEngine.record("app videoSurfaceDestroyed"); }

    @Implementation
    protected String nativeOnSaveInstanceState(Context context) {
        NativeEngine.record("app onSaveInstanceState");
        return NativeEngine.appState;
    }

    @Implementation
    protected void nativeOnRestoreInstanceState(Context context, String savedInstanceString) {
        NativeEngine.record("app onRestoreInstanceState " + savedInstanceString);
        NativeEngine.appState = savedInstanceString;
    }

    @Implementation
    protected void nativeOnHandleDeepLink(String url) {
        NativeEngine.record("app deepLink " + url);
        NativeEngine.appState = url;
    }
}
